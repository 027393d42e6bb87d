/*
 * Paints a card background: a diagonal gradient filling the whole draw area, then a translucent
 * white slanted stripe on top. All coordinates scale with drawScope.size, and the stateless object
 * can be passed wherever a DrawScope lambda is expected.
 */
package com.solleren.app.ui.screens

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * 卡片装饰绘制
 */
internal object CardDrawBehindOne : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
            // The gradient runs from the top-left corner to the bottom-right corner.
            drawScope.drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(Color(0xFFFFF3E0), Color(0xFFEAC08A)),
                    start = Offset(0f, 0f),
                    end = Offset(drawScope.size.width, drawScope.size.height)
                )
            )
            // The stripe's top edge spans 58% to 76% of the width and its bottom edge spans 24% to
            // 42%. For a width of 300, that gives x 174 to 228 at the top and x 72 to 126 at the
            // bottom.
            val path = Path().apply {
                moveTo(drawScope.size.width * 0.58f, 0f)
                lineTo(drawScope.size.width * 0.76f, 0f)
                lineTo(drawScope.size.width * 0.42f, drawScope.size.height)
                lineTo(drawScope.size.width * 0.24f, drawScope.size.height)
                close()
            }
            // The stripe is drawn after the rectangle so that it sits on top.
            drawScope.drawPath(path = path, color = Color.White.copy(alpha = 0.18f))
    }
}
