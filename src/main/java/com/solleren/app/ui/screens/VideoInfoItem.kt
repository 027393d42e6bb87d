package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadTask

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
        // Shows nothing while no task is loaded. The expanded flag is kept by the caller, so it
        // survives this item recomposing.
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
