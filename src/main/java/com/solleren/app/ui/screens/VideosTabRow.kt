/*
 * Draws a centred row of two text tabs bound to a shared MutableIntState, where 1 selects the
 * first label and 2 the second. A click writes that state, which recomposes this row and any other
 * reader, so the caller owns the selection. Colours follow isDark: the selected tab is bold, and
 * the other is dimmed.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class VideosTabRow(
    private val selectedTab: MutableIntState,
    private val isDark: Boolean,
) {
    @Composable
    operator fun invoke() {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            // Weighted spacers on both ends split the leftover width evenly, which keeps the pair
            // centred around the 32 dp gap.
            Spacer(Modifier.weight(1f))
            // Remembered so the clickable keeps one interaction source across recompositions.
            // Passing indication = null removes the ripple.
            val ai = remember { MutableInteractionSource() }
            // The click writes only when the tab changes, so tapping the active tab causes no
            // state write or recomposition.
            Text("浅网", style = TextStyle(color = if (selectedTab.intValue == 1) { if (isDark) Color.White else Color.Black } else { if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.54f) }, fontSize = 16.sp, fontWeight = if (selectedTab.intValue == 1) FontWeight.W600 else FontWeight.Normal), modifier = Modifier.clickable(interactionSource = ai, indication = null) { if (selectedTab.intValue != 1) selectedTab.intValue = 1 })
            Spacer(Modifier.width(32.dp))
            val am = remember { MutableInteractionSource() }
            Text("暗网", style = TextStyle(color = if (selectedTab.intValue == 2) { if (isDark) Color.White else Color.Black } else { if (isDark) Color.White.copy(alpha = 0.6f) else Color.Black.copy(alpha = 0.54f) }, fontSize = 16.sp, fontWeight = if (selectedTab.intValue == 2) FontWeight.W600 else FontWeight.Normal), modifier = Modifier.clickable(interactionSource = am, indication = null) { if (selectedTab.intValue != 2) selectedTab.intValue = 2 })
            Spacer(Modifier.weight(1f))
        }
    }
}
