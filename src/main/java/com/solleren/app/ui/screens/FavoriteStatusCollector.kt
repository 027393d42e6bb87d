/*
 * Keeps downloadStatusMap in step with the download manager. Each time the task list emits, it
 * rebuilds a status for every favorite in items. The effect is keyed on the items holder, not its
 * list, so a new list is picked up only on the next task emission.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.VideoFavorite
import com.solleren.app.services.DownloadManager

@Composable
private fun FavoriteStatusCollector(
    downloadManager: DownloadManager,
    items: MutableState<List<VideoFavorite>>,
    downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>
) {
    LaunchedEffect(downloadManager, items) {
        downloadManager.tasks.collect { tasks ->
            val newStatusMap = mutableMapOf<Int, DownloadStatus?>()
            // The map is rebuilt from scratch each time, so favorites that have left the list drop
            // out of it.
            items.value.forEach { video ->
                val task = tasks.find { it.videoId == video.id }
                if (task != null) {
                    newStatusMap[video.id] = task.status
                } else {
                    // A video with no task still shows COMPLETED if it is already downloaded;
                    // otherwise its entry is null.
                    val isDownloaded = downloadManager.isVideoDownloaded(video.id)
                    newStatusMap[video.id] = if (isDownloaded) DownloadStatus.COMPLETED else null
                }
            }
            downloadStatusMap.value = newStatusMap
        }
    }
}
