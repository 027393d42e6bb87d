/*
 * Draws the vertical three-dot icon as a composable that is called like a function, with a white
 * or black tint chosen from the theme flag fixed at construction.
 */
package com.solleren.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class MoreMenuIcon(
    private val isDark: Boolean
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = "更多",
            tint = if (isDark) Color.White else Color.Black
        )
    }
}
