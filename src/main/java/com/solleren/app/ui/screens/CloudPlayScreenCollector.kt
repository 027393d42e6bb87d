/*
 * Keeps two Compose states in step with a stream of download task lists. Each emitted list sets
 * this video's task, or null if none matches, and then asks the download manager whether the video
 * is already downloaded.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.DownloadTask
import kotlinx.coroutines.flow.FlowCollector

class CloudPlayScreenCollector(
    private val downloadManager: com.solleren.app.services.DownloadManager,
    private val videoId: Int,
    private val downloadTaskState: androidx.compose.runtime.MutableState<com.solleren.app.data.model.DownloadTask?>,
    private val isDownloadedState: androidx.compose.runtime.MutableState<Boolean>,
) : FlowCollector<List<DownloadTask>> {
    override suspend fun emit(value: List<DownloadTask>) {
        downloadTaskState.value = value.find { it.videoId == videoId }

        isDownloadedState.value = downloadManager.isVideoDownloaded(videoId)
    }
}
