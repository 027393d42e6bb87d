package com.solleren.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Auto-scrolling marquee text.
 *
 * The single-line text starts just past the right edge of the container and
 * moves left until it has fully left the container, then restarts. Nothing is
 * shown when the trimmed text is empty.
 */
@Composable
fun RowScope.TitleMarquee(text: String) {
    val trimmed = text.trim()
    if (trimmed.isEmpty()) return
    val density = LocalDensity.current

    // Both widths stay 0 until the first layout pass reports sizes, so the period is 0 and the
    // 16000 ms fallback duration applies.
    var containerWidthPx by remember { mutableIntStateOf(0) }
    var textWidthPx by remember { mutableIntStateOf(0) }

    val infinite = rememberInfiniteTransition(label = "marquee")
    // Animate one full period (container-width gap + text length).
    val period = containerWidthPx + textWidthPx
    // The text travels from one container width right of the start edge to minus its own width, a
    // distance of exactly one period. At 12 ms per pixel, a 300 px container and 200 px text take
    // 6000 ms, so the speed stays constant whatever the text length.
    val offset by infinite.animateFloat(
        initialValue = containerWidthPx.toFloat(),
        targetValue = (-textWidthPx).toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = if (period > 0) (period * 12) else 16000,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "marqueeOffset",
    )

    // onSizeChanged comes after padding and clipping, so it reports the inner width, and the text
    // is clipped at that inner edge.
    Box(
        modifier = Modifier
            .weight(1f)
            .height(18.dp)
            .padding(start = 10.dp)
            .clipToBounds()
            .onSizeChanged { containerWidthPx = it.width },
        contentAlignment = Alignment.CenterStart,
    ) {
        // Unbounded width with softWrap off, so the measured width is the full single-line length,
        // even when it exceeds the container.
        Text(
            text = trimmed,
            modifier = Modifier
                .wrapContentWidth(align = Alignment.Start, unbounded = true)
                .offset(x = with(density) { offset.toDp() })
                .onSizeChanged { textWidthPx = it.width },
            softWrap = false,
            maxLines = 1,
            style = TextStyle(
                color = Color(0xFFFF4B8C),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            ),
        )
    }
}
