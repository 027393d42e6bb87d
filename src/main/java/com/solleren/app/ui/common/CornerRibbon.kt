/*
 * Draws a corner ribbon badge: a gradient-filled diagonal strip across the top-right corner of a
 * box, outlined by a thin border, with the text placed at that corner and turned 45 degrees.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CornerRibbon(
    modifier: Modifier = Modifier,
    text: String,
    colors: List<Color>,
    borderColor: Color = Color(0x40FFFFFF),
    badgeSize: Dp = 34.dp,
    triangleSize: Dp = 18.dp,
    cutSize: Dp = 8.dp,
    width: Dp = badgeSize,
    height: Dp = badgeSize,
    textSize: Dp = 10.dp
) {
    Box(modifier = modifier.size(width, height), contentAlignment = Alignment.TopStart) {
        val brush = Brush.linearGradient(colors)
        Canvas(modifier = Modifier.matchParentSize()) {
            val w = size.width
            val h = size.height
            // The strip's outer leg is clamped to the box, so a 34 by 12 dp box gives a 12 dp leg
            // instead of the default 18 dp.
            val tri = minOf(triangleSize.toPx(), w, h)
            // Cut never exceeds tri; with the defaults the strip spans 8 to 18 dp from the corner,
            // and cut equal to tri leaves a zero-width strip.
            val cut = minOf(cutSize.toPx(), tri)
            // The points run from the top edge to the right edge along two parallel diagonals,
            // leaving the corner triangle of size cut empty.
            val path = Path().apply {
                moveTo(w - cut, 0f)
                lineTo(w, cut)
                lineTo(w, tri)
                lineTo(w - tri, 0f)
                close()
            }
            drawPath(path, brush = brush)
            // Drawn after the fill, so the 1 dp outline lies on top of it.
            drawPath(path, color = borderColor, style = Stroke(width = 1.dp.toPx()))
        }
        Text(
            text = text,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 2.dp, end = 0.dp)
                .rotate(45f),
            color = Color.White,
            fontSize = textSize.value.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
