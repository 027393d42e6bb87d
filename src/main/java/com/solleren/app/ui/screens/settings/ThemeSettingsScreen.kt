package com.solleren.app.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

/** 语义色 - 快捷点缀色：静态（非悬浮） */
private val staticPaletteContent: @Composable () -> Unit =
    { CompactPaletteContent(liftOnFullHover = false, selectedIsPrimary = true) }

/** 语义色 - 快捷点缀色：悬浮放大 */
private val hoverPaletteContent: @Composable () -> Unit =
    { CompactPaletteContent(liftOnFullHover = true, selectedIsPrimary = true) }

/**
 * The theme's accent colours as a compact row of swatches. With liftOnFullHover a swatch grows
 * while the pointer is over it; with selectedIsPrimary the primary swatch carries the selection ring.
 */
@Composable
private fun CompactPaletteContent(liftOnFullHover: Boolean, selectedIsPrimary: Boolean) {
    val colors = MaterialTheme.colorScheme
    val swatches = listOf(colors.primary, colors.secondary, colors.tertiary, colors.error)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        swatches.forEachIndexed { index, color ->
            val interactionSource = remember { MutableInteractionSource() }
            val hovered by interactionSource.collectIsHoveredAsState()
            val selected = selectedIsPrimary && index == 0
            Box(
                modifier = Modifier
                    .size(24.dp)
                    .scale(if (liftOnFullHover && hovered) 1.2f else 1f)
                    .hoverable(interactionSource)
                    .then(if (selected) Modifier.border(2.dp, colors.onSurface, CircleShape) else Modifier)
                    .background(color, CircleShape)
            )
        }
    }
}
