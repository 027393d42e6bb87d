/*
 * Builds a four-sided outline with a vertical left side and a right side that slants inward toward
 * the bottom, with each corner softened by a quadratic curve. createOutline clamps slant and
 * radius, then calls a local helper once per corner in clockwise order. Each call draws a line to
 * the point radius units along the incoming edge, then curves through the corner to the point
 * radius units along the outgoing edge, using norm for the unit edge directions.
 */
package com.solleren.app.ui.screens

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.min
import kotlin.math.sqrt

class LeftSquareRightSlantShape(
    private val slantWidth: Float,
    private val cornerRadius: Float
) : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // 简单的 2D 点数据类
        data class P(val x: Float, val y: Float)

        val w = size.width
        val h = size.height
        // Slant is kept within 60% of the width and radius within 45% of the shorter side; for
        // example, w 200 and h 50 allow radius 22.5.
        val slant = slantWidth.coerceIn(0f, w * 0.6f)
        val radius = cornerRadius.coerceIn(0f, min(w, h) * 0.45f)

        val topLeft = P(0f, 0f)
        val topRightBeforeSlant = P(w, 0f)
        // Only the bottom-right point moves left by slant; the top-right point stays at full
        // width.
        val bottomRightAfterSlant = P(w - slant, h)
        val bottomLeft = P(0f, h)

        val path = Path()

        fun addRoundedCorner(corner: P, from: P, to: P, startsSubpath: Boolean) {
            val (dx1, dy1) = norm(from.x - corner.x, from.y - corner.y)
            val (dx2, dy2) = norm(to.x - corner.x, to.y - corner.y)

            val startPoint = P(corner.x + dx1 * radius, corner.y + dy1 * radius)
            val endPoint = P(corner.x + dx2 * radius, corner.y + dy2 * radius)

            if (startsSubpath) {
                path.moveTo(startPoint.x, startPoint.y)
            } else {
                path.lineTo(startPoint.x, startPoint.y)
            }
            // The corner itself is the control point, so the curve bends toward it without
            // touching it.
            path.quadraticBezierTo(corner.x, corner.y, endPoint.x, endPoint.y)
        }

        addRoundedCorner(topLeft, bottomLeft, topRightBeforeSlant, startsSubpath = true)
        addRoundedCorner(topRightBeforeSlant, topLeft, bottomRightAfterSlant, startsSubpath = false)
        addRoundedCorner(bottomRightAfterSlant, topRightBeforeSlant, bottomLeft, startsSubpath = false)
        addRoundedCorner(bottomLeft, bottomRightAfterSlant, topLeft, startsSubpath = false)
        // Adds the straight left edge from (0, h - radius), where the last curve ends, back to the
        // starting point (0, radius).
        path.close()
        return Outline.Generic(path)
    }
    
    /**
     * 计算归一化方向向量
     */
    private fun norm(dx: Float, dy: Float): Pair<Float, Float> {
        val len = sqrt((dx*dx + dy*dy).toDouble()).toFloat()
        // A zero-length edge yields a zero vector, so both offset points collapse onto the corner
        // instead of dividing by zero.
        if (len == 0f) return Pair(0f, 0f)
        return Pair(dx/len, dy/len)
    }
}
