package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color

/**
 * Tab 1 maps to "low_member"; every other index, including unexpected ones, maps to "high_member".
 * The tab is read when clicked, not when composed.
 */
@Composable
private fun RowScope.TopBarActions(
    selectedTab: MutableIntState,
    onSearchClick: (String) -> Unit,
    isDark: Boolean
) {
    IconButton(
        onClick = {
            val searchType = if (selectedTab.intValue == 1) "low_member" else "high_member"
            onSearchClick(searchType)
        }
    ) {
        Icon(
            Icons.Default.Search, 
            "搜索", 
            tint = if (isDark) Color.White.copy(alpha = 0.7f) else Color.Black.copy(alpha = 0.87f)
        )
    }
}
