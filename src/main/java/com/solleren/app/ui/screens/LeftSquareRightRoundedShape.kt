/*
 * Compose shape with square left corners and quarter-circle right corners of the given radius,
 * traced clockwise from the top-left and returned as a generic path outline.
 */
package com.solleren.app.ui.screens

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/**
 * 左侧方+右侧圆角（胶囊右边）
 */
class LeftSquareRightRoundedShape(private val cornerRadius: Float) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width - cornerRadius, 0f)
            // The arc's box is the 2r square at the top-right; starting at -90 degrees (its top
            // point, where the top edge ended) and sweeping 90 degrees clockwise ends at (width,
            // r).
            arcTo(
                rect = Rect(size.width - cornerRadius * 2, 0f, size.width, cornerRadius * 2),
                startAngleDegrees = -90f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            lineTo(size.width, size.height - cornerRadius)
            // Starts at 0 degrees, the box's right point (width, height - r), and sweeps to its
            // bottom point (width - r, height); with width 100, height 40 and r 20 the straight
            // right edge has zero length and the two arcs form a half circle.
            arcTo(
                rect = Rect(
                    size.width - cornerRadius * 2,
                    size.height - cornerRadius * 2,
                    size.width,
                    size.height
                ),
                startAngleDegrees = 0f,
                sweepAngleDegrees = 90f,
                forceMoveTo = false
            )
            // close() adds the straight left edge back to the origin.
            lineTo(0f, size.height)
            close()
        }
        return Outline.Generic(path)
    }
}
