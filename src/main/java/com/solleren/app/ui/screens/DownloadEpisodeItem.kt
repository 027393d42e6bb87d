/*
 * Draws one square cell of an episode grid and styles it as completed, downloading, selected or
 * idle. Completed and downloading cells ignore taps. Any other tap goes one of two ways: in
 * multi-select mode it toggles the episode in the shared selection, and otherwise it sends just
 * that episode to handleEpisodeUnlock. The selection, mode, message, pending list and dialog flags
 * are MutableState objects passed in by the caller, so the caller sees any writes made here.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.model.DownloadInfo

@Composable
private fun LazyGridItemScope.DownloadEpisodeItem(
    ep: Int,
    selected: MutableState<Set<Int>>,
    multiMode: MutableState<Boolean>,
    downloadInfo: DownloadInfo,
    onUnlock: (List<Int>) -> Unit,
    downloadingEpisodes: Set<Int>,
    completedEpisodes: Set<Int>,
    isDark: Boolean,
    internalMessage: MutableState<String>,
    pendingEpisodes: MutableState<List<Int>>,
    showInsufficientDialog: MutableState<Boolean>,
    showConfirmDialog: MutableState<Boolean>
) {
    // The background, label and tint checks test these flags in a fixed order: completed, then
    // downloading, then selected. An episode found in several sets shows only the first match, so
    // an episode that is both selected and completed looks completed.
    val isSelected = ep in selected.value
    val isDownloading = ep in downloadingEpisodes
    val isCompleted = ep in completedEpisodes

    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(6.dp))
            .background(
                when {
                    isCompleted -> if (isDark) Color(0xFF1B5E20).copy(alpha = 0.3f) else Color(0xFF4CAF50).copy(alpha = 0.12f)
                    isDownloading -> if (isDark) Color(0xFF2E7D32).copy(alpha = 0.3f) else Color(0xFF4CAF50).copy(alpha = 0.15f)
                    isSelected -> Color(0xFFFF4B8C)
                    else -> if (isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.06f)
                }
            )
            .clickable(enabled = !isDownloading && !isCompleted) {
                // Reading multiMode.value when the tap happens means a mode switch applies to the
                // next tap without rebuilding this lambda.
                if (multiMode.value) {
                    // Set minus and plus return new sets, so assigning the result is what updates
                    // the state. For example, tapping 5 while the selection is {3, 5} leaves {3}.
                    if (isSelected) selected.value = selected.value - ep else selected.value = selected.value + ep
                } else {
                    // Outside multi-select mode the cell wraps its own episode in a one-element
                    // list. It passes that list, together with the caller's state, to the same
                    // handler that takes a batch.
                    handleEpisodeUnlock(
                        downloadInfo, onUnlock, downloadingEpisodes, completedEpisodes,
                        internalMessage, pendingEpisodes, showInsufficientDialog, showConfirmDialog,
                        listOf(ep)
                    )
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // These branches follow the same priority as the background, so the label always matches
        // the tint.
        if (isCompleted) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = ep.toString(), color = Color(0xFF4CAF50), fontSize = 12.sp)
                Text(text = "已完成", color = Color(0xFF4CAF50), fontSize = 9.sp, textAlign = TextAlign.Center)
            }
        } else if (isDownloading) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(text = ep.toString(), color = Color(0xFF4CAF50), fontSize = 12.sp)
                Text(text = "下载中", color = Color(0xFF4CAF50), fontSize = 9.sp, textAlign = TextAlign.Center)
            }
        } else {
            Text(
                ep.toString(),
                color = when {
                    isSelected -> Color.White
                    isDark -> Color.White.copy(alpha = 0.7f)
                    else -> Color.Black.copy(alpha = 0.6f)
                },
                fontSize = 14.sp
            )
        }

        // The check mark appears only on cells that can still be tapped. Its tint is the only
        // thing that separates selected cells from unselected ones.
        if (multiMode.value && !isDownloading && !isCompleted) {
            Icon(
                Icons.Default.Check, null,
                modifier = Modifier.align(Alignment.TopEnd).padding(2.dp).size(16.dp),
                tint = when {
                    isSelected -> Color.White
                    isDark -> Color.White.copy(alpha = 0.2f)
                    else -> Color.Black.copy(alpha = 0.15f)
                }
            )
        }
    }
}
