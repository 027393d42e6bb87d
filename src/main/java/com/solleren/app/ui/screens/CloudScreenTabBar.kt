/*
 * Draws a row of two text tabs that share one MutableIntState with the caller. Tapping a label
 * writes its index (0 or 1) into that state, and both labels read the same state to pick their
 * colour and weight. Any other value leaves both labels in the unselected style.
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

@Composable
private fun CloudScreenTabBar(
    selectedTab: MutableIntState,
    isDark: Boolean
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(modifier = Modifier.width(16.dp))

        // The click uses its own remembered interaction source and a null indication, so a tap
        // switches the tab with no ripple or press feedback.
        Text(
            text = "记录",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { selectedTab.intValue = 0 },
            style = TextStyle(
                color = when {
                    // The selected label is fully opaque. The unselected one is dimmed to 0.54
                    // alpha on dark backgrounds and 0.45 alpha on light ones, so contrast stays
                    // comparable between themes.
                    selectedTab.intValue == 0 -> if (isDark) Color.White else Color.Black
                    else -> if (isDark) Color.White.copy(alpha = 0.54f) else Color.Black.copy(
                        alpha = 0.45f
                    )
                },
                fontSize = 17.sp,
                fontWeight = when {
                    // Weight is the second cue besides colour: SemiBold marks the tab whose index
                    // equals the state, Normal marks the other.
                    selectedTab.intValue == 0 -> FontWeight.SemiBold
                    else -> FontWeight.Normal
                }
            )
        )

        // This fixed 40dp gap is the only spacing between the two labels, because the row uses
        // Start arrangement rather than spreading them out.
        Spacer(modifier = Modifier.width(40.dp))

        Text(
            text = "收藏",
            modifier = Modifier.clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { selectedTab.intValue = 1 },
            style = TextStyle(
                color = when {
                    // This mirrors the first label with index 1, so exactly one of the two labels
                    // matches any value of 0 or 1.
                    selectedTab.intValue == 1 -> if (isDark) Color.White else Color.Black
                    else -> if (isDark) Color.White.copy(alpha = 0.54f) else Color.Black.copy(
                        alpha = 0.45f
                    )
                },
                fontSize = 17.sp,
                fontWeight = when {
                    selectedTab.intValue == 1 -> FontWeight.SemiBold
                    else -> FontWeight.Normal
                }
            )
        )
    }
}
