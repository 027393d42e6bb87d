package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadTask

/**
 * 已完成任务列表
 */
internal class CompletedTasksItem(
    private val taskId: Int,
    private val isDark: Boolean,
    private val completedListState: LazyListState,
    private val onVideoSwitch: (Int) -> Unit,
    private val onBack: () -> Unit,
    private val completedTasks: MutableState<List<DownloadTask>>,
    private val isLoadingPlaylists: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Reads both state values here, so a change to either recomposes the list.
        PlaylistSection(
            title = "已下载",
            tasks = completedTasks.value,
            currentVideoId = taskId,
            isDark = isDark,
            isLoadingPlaylists = isLoadingPlaylists.value,
            listState = completedListState,
            onTaskClick = { task ->
                if (task.id != taskId) {
                    // Clicking the entry that matches taskId does nothing, so the current video is
                    // never switched to itself.
                    onVideoSwitch(task.id)
                }
            },
            onBack = onBack,
        )
    }
}
