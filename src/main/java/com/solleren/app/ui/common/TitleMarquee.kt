/*
 * Shows a title as one line of gradient, extra-bold text that scrolls leftward across an 18dp
 * strip, looping forever. The trimmed text is measured in pixels, and an infinite transition moves
 * it from the container's right edge until its end passes the left edge, over 16 seconds per pass.
 * The measured width and the restart counter are both keyed to the text, so a new title drops the
 * old width and measures again.
 */
package com.solleren.app.ui.common

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun TitleMarquee(text: String, modifier: Modifier = Modifier) {
    val cleaned = text.trim()
    // Blank or whitespace-only text draws nothing at all, not even the empty strip.
    if (cleaned.isEmpty()) return

    // Bumped on every new text so the measured width and animation are reset
    val restartKey = remember(cleaned) { mutableIntStateOf(0) }
    LaunchedEffect(cleaned) { restartKey.intValue += 1 }

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    BoxWithConstraints(
        modifier = modifier
            .height(18.dp)
            .clipToBounds()
            .wrapContentHeight()
            .padding(start = 10.dp),
    ) {
        // maxWidth is the width left after the start padding; it is converted to pixels because
        // the animation offsets are in pixels.
        val containerWidthPx = with(density) { maxWidth.toPx() }
        // Stays 0 until measured, so until then the scroll only runs to the left edge instead of
        // past the text's end.
        var textWidthPx by remember(cleaned, restartKey.intValue) { mutableFloatStateOf(0f) }

        LaunchedEffect(cleaned, restartKey.intValue, containerWidthPx) {
            // The font size and weight match the drawn Text, so the measured width equals the
            // drawn width.
            val layout = textMeasurer.measure(
                text = cleaned,
                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
            )
            textWidthPx = layout.size.width.toFloat()
        }

        val transition = rememberInfiniteTransition(label = "title_marquee")
        val startX = containerWidthPx
        // With a 300px container and 500px text, the offset runs from 300 to -500, or 800px per 16
        // seconds, about 50px/s; longer titles scroll faster because the duration is fixed.
        val endX = -textWidthPx
        val scrollX = transition.animateFloat(
            initialValue = startX,
            targetValue = endX,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 16_000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "title_marquee_x"
        )

        Box(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = cleaned,
                modifier = Modifier.wrapContentWidth(align = Alignment.Start, unbounded = true).graphicsLayer {
                    // The offset is read inside graphicsLayer, so each frame moves the layer
                    // without recomposing the Text.
                    translationX = scrollX.value
                },
                maxLines = 1,
                style = TextStyle(
                    brush = Brush.linearGradient(
                        listOf(
                            Color(0xFFA855F7),
                            Color(0xFFEC4899),
                            Color(0xFFA855F7)
                        )
                    ),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            )
        }
    }
}
