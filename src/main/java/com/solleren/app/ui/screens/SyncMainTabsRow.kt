/*
 * Renders a left-aligned row of two text tabs bound to one shared Int state. Clicking the first
 * label writes 0 and clicking the second writes 1, through the SetMainTab action classes. Each
 * label reads the state through currentMainTab to decide how it looks. Because the state is a
 * MutableState, a write recomposes the row and moves the emphasis to the tapped label.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class SyncMainTabsRow(
    private val mainTab: MutableState<Int>,
    private val isDark: Boolean
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(16.dp))
            // Remembered so the same interaction source survives recomposition. Passing indication
            // = null turns off the ripple, so only the change in color and weight shows the
            // selection.
            val downloadInteractionSource = remember { MutableInteractionSource() }
            Text(
                "下载",
                modifier = Modifier.clickable(interactionSource = downloadInteractionSource, indication = null, onClick = SetMainTabDownloadAction(mainTab)),
                style = TextStyle(
                    color = if (currentMainTab(mainTab) == 0) if (isDark) Color.White else Color.Black else if (isDark) Color.White.copy(0.54f) else Color.Black.copy(0.45f),
                    fontSize = 17.sp,
                    fontWeight = if (currentMainTab(mainTab) == 0) FontWeight.W600 else FontWeight.Normal
                )
            )
            // This 40 dp gap is all that separates the two tap targets, because neither label has
            // padding of its own.
            Spacer(Modifier.width(40.dp))
            val cloudInteractionSource = remember { MutableInteractionSource() }
            Text(
                "云盘",
                modifier = Modifier.clickable(interactionSource = cloudInteractionSource, indication = null, onClick = SetMainTabCloudAction(mainTab)),
                style = TextStyle(
                    color = if (currentMainTab(mainTab) == 1) if (isDark) Color.White else Color.Black else if (isDark) Color.White.copy(0.54f) else Color.Black.copy(0.45f),
                    fontSize = 17.sp,
                    fontWeight = if (currentMainTab(mainTab) == 1) FontWeight.W600 else FontWeight.Normal
                )
            )
        }
    }
}
