/*
 * Renders the downloaded-videos section of the screen as one lazy-list item. CompletedTasksItem
 * reads its two MutableState holders during composition, so a new value in either recomposes the
 * section. It hands the task list to PlaylistSection, which wraps a LazyColumn in
 * PlaylistSectionColumn. PlaylistSectionColumn is shared with the unlock-record section and shows
 * one of three bodies: a spinner, the empty text, or the caller's content. A click on an entry
 * other than the current video reports that task's id through onVideoSwitch.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadTask
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.foundation.layout.Box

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
    /**
     * Declared as an operator extension on LazyItemScope, so it can only be called from inside a
     * lazy-list item block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        PlaylistSection(
            title = "已下载",
            tasks = completedTasks.value,
            currentVideoId = taskId,
            isDark = isDark,
            isLoadingPlaylists = isLoadingPlaylists.value,
            listState = completedListState,
            onTaskClick = { task ->
                if (task.id != taskId) {
                    // A click on the entry whose id equals taskId is ignored, and only a different
                    // task's id reaches onVideoSwitch.
                    onVideoSwitch(task.id)
                }
            },
            onBack = onBack,
        )
    }
}

/** Titled list of downloaded videos (capped height, it sits inside the screen's list); a click passes the task on. */
@Composable
private fun PlaylistSection(
    title: String,
    tasks: List<DownloadTask>,
    currentVideoId: Int,
    isDark: Boolean,
    isLoadingPlaylists: Boolean,
    listState: LazyListState,
    onTaskClick: (DownloadTask) -> Unit,
    onBack: () -> Unit,
) {
    PlaylistSectionColumn(title, tasks.size, isDark, isLoadingPlaylists, emptyText = "暂无已下载视频") {
        // The max height is required because a LazyColumn nested in a vertically scrolling list
        // cannot measure with unbounded height. Capped at 480.dp, the inner list scrolls on its
        // own. Its position lives in listState, which the caller owns.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp), state = listState) {
            // Keys are task ids, so ids must be unique within tasks, since duplicate keys make
            // LazyColumn throw. Keys also let a row keep its state when the list reorders. The row
            // content is built from the same tasks list by index.
            items(tasks.size, key = { tasks[it].id }, itemContent = PlaylistItemContent(tasks, currentVideoId, isDark, onTaskClick))
        }
    }
}

/**
 * Column of a playlist section: the title with the entry count, then a spinner while the playlists
 * load, emptyText when there are no entries, else content.
 */
@Composable
internal fun PlaylistSectionColumn(
    title: String,
    count: Int,
    isDark: Boolean,
    isLoadingPlaylists: Boolean,
    emptyText: String,
    content: @Composable () -> Unit,
) {
    // Text color follows isDark only: white on dark, black otherwise, and the empty text reuses it
    // at half alpha.
    val textColor = if (isDark) Color.White else Color.Black
    Column(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
        Text(
            "$title ($count)",
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        // Loading takes priority over the count. While isLoadingPlaylists is true the spinner
        // shows even if count is already 5, and emptyText appears only when loading is false and
        // count is 0.
        when {
            isLoadingPlaylists -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Color(0xFFF472B6))
            }
            count == 0 -> Text(
                emptyText,
                color = textColor.copy(alpha = 0.5f),
                fontSize = 13.sp,
                modifier = Modifier.padding(16.dp)
            )
            else -> content()
        }
    }
}
