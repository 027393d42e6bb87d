/*
 * Rebuilds the download status of every play-history entry whenever a new list of download tasks
 * is emitted, then publishes the result as a fresh map in downloadStatusMap. A matching task's
 * status takes precedence. Otherwise the download manager's check chooses between COMPLETED and
 * null.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.data.model.PlayRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.flow.FlowCollector

private class HistoryTabEmitCollector(
    private val downloadManager: DownloadManager,
    private val items: MutableState<List<PlayRecord>>,
    private val downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>,
) : FlowCollector<List<DownloadTask>> {
    override suspend fun emit(tasks: List<DownloadTask>) {
        val newMap = mutableMapOf<Int, DownloadStatus?>()
        items.value.forEach { item ->
            val task = tasks.find { it.videoId == item.videoId }
            if (task != null) {
                newMap[item.videoId] = task.status
            } else {
                val isDownloaded = downloadManager.isVideoDownloaded(item.videoId)
                if (isDownloaded) {
                    newMap[item.videoId] = DownloadStatus.COMPLETED
                } else {
                    newMap[item.videoId] = null
                }
            }
        }
        downloadStatusMap.value = newMap
    }
}
