package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solleren.app.data.model.DownloadTask

private class PlaylistItemContent(
    private val items: List<DownloadTask>,
    private val currentTaskId: Int,
    private val isDark: Boolean,
    private val onPlayVideo: (DownloadTask) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        with(itemScope) {
            val task = items[index]
            // Only the task whose id equals currentTaskId is marked as current.
            val isCurrent = task.id == currentTaskId
            // Keyed on onPlayVideo and task so the click lambda is rebuilt only when either
            // changes.
            val onClick = remember(onPlayVideo, task) {
                { onPlayVideo(task) }
            }

            OfflineVideoItem(
                task,
                isCurrent,
                isDark,
                onClick,
            )
        }
    }
}
