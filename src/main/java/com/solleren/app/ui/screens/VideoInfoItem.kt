/*
 * Renders the title and episode of the current video as one lazy-list item. VideoInfoItem reads
 * currentTask and isTitleExpanded during composition. When currentTask is null nothing is emitted.
 * Tapping the title flips isTitleExpanded, which recomposes VideoInfoSection with the other line
 * limit. VideoInfoSection itself holds no state and takes both the flag and the toggle from the
 * caller.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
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

/**
 * 视频信息项
 */
internal class VideoInfoItem(
    private val currentTask: MutableState<DownloadTask?>,
    private val isDark: Boolean,
    private val isTitleExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A null task yields an empty item with no placeholder, so the section takes no space
        // until a task is set.
        currentTask.value?.let { task ->
            VideoInfoSection(
                task = task,
                isDark = isDark,
                isTitleExpanded = isTitleExpanded.value,
                onToggleTitle = { isTitleExpanded.value = !isTitleExpanded.value }
            )
        }
    }
}

/** Title (two lines, tap to expand) and episode of the offline video. */
@Composable
private fun VideoInfoSection(
    task: DownloadTask,
    isDark: Boolean,
    isTitleExpanded: Boolean,
    onToggleTitle: () -> Unit,
) {
    val textColor = if (isDark) Color.White else Color.Black
    Column(
        Modifier
            .fillMaxWidth()
            .background(if (isDark) Color(0xFF1E1E1E) else Color.White)
            .padding(16.dp)
    ) {
        // Collapsed, the title stops at two lines and ends in an ellipsis. Expanded, Int.MAX_VALUE
        // lifts the cap. Only the title text is the tap target, not the whole panel.
        Text(
            task.videoTitle,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = if (isTitleExpanded) Int.MAX_VALUE else 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.clickable(onClick = onToggleTitle)
        )
        Spacer(Modifier.height(6.dp))
        // The episode line is dimmed to half alpha of the title color and always stays on one
        // short line.
        Text("第${task.episode}集", color = textColor.copy(alpha = 0.5f), fontSize = 12.sp)
    }
}
