package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Same paging as the cloud tabs' local loadData in CloudScreen, over their state holders: a refresh
 * restarts at page 1 and replaces the list; the page advances only after a network fetch (fetchPage
 * answers the page, whether more pages remain, and whether it came from the cache). The download
 * status of each loaded record's video (videoIdOf) is merged into downloadStatusMap.
 */
internal fun <T> loadCloudPage(
    scope: CoroutineScope,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    items: MutableState<List<T>>,
    downloadManager: DownloadManager,
    downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>,
    refresh: Boolean,
    videoIdOf: (T) -> Int,
    fetchPage: suspend (page: Int) -> Triple<List<T>, Boolean, Boolean>,
) {
    if (isLoading.value || isRefreshing.value) return
    if (refresh) {
        currentPage.intValue = 1
        hasMore.value = true
    }
    if (!hasMore.value) return
    if (refresh) isRefreshing.value = true else isLoading.value = true
    scope.launch {
        try {
            val (list, more, fromCache) = fetchPage(currentPage.intValue)
            items.value = if (refresh) list else items.value + list
            hasMore.value = more
            if (!fromCache) currentPage.intValue++
            val statusMap = mutableMapOf<Int, DownloadStatus?>()
            list.forEach { record ->
                val videoId = videoIdOf(record)
                downloadManager.isVideoDownloaded(videoId)
                statusMap[videoId] = downloadManager.getTaskByVideoId(videoId)?.status
            }
            downloadStatusMap.value = downloadStatusMap.value + statusMap
        } finally {
            isLoading.value = false
            isRefreshing.value = false
        }
    }
}
