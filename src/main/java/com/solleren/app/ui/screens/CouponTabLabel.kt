/*
 * Tab title text that reads the shared selected-tab state. The selected tab is bold in a fixed
 * highlight colour, and the other tabs use the surface colour at half opacity.
 */
package com.solleren.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun CouponTabLabel(title: String, index: Int, onSurfaceColor: Color, selectedTab: MutableIntState) {
    // Because intValue is read here, the label recomposes each time the selected index changes.
    Text(
        title,
        color = if (selectedTab.intValue == index) Color(0xFFFF6B6B) else onSurfaceColor.copy(alpha = 0.5f),
        fontWeight = if (selectedTab.intValue == index) FontWeight.Bold else FontWeight.Normal
    )
}
