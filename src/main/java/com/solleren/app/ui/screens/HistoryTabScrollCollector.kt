/*
 * Watches list layout snapshots and asks for the next page of play history once scrolling reaches
 * the trigger point. HistoryTabScrollCollector holds the history tab's state holders and passes
 * them through to loadData. loadData delegates to loadCloudPage with a fetcher that calls
 * cloudManager.getPlayRecords for the requested page.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.CloudManager
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.PlayRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

private class HistoryTabScrollCollector(
    private val items: MutableState<List<PlayRecord>>,
    private val isLoading: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val currentPage: MutableIntState,
    private val isRefreshing: MutableState<Boolean>,
    private val cloudManager: CloudManager,
    private val userId: Int?,
    private val token: String,
    private val downloadManager: DownloadManager,
    private val downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>,
) : FlowCollector<LazyListLayoutInfo> {
    /**
     * Runs once for each emitted layout, so repeated emissions near the end are held back only by
     * the isLoading and hasMore checks.
     */
    override suspend fun emit(layoutInfo: LazyListLayoutInfo) {
        // An empty viewport yields null and never triggers a load. The threshold uses integer
        // division: 20 items give 20 / 2 - 1 = 9, so a last visible index of 9 or more qualifies.
        // With 0 or 1 items the threshold is -1, so any visible item qualifies.
        val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
        // Load the next page once the last visible row nears the end of the list
        if (lastVisibleItem != null && lastVisibleItem.index >= items.value.size / 2 - 1) {
            if (!isLoading.value && hasMore.value) {
                // No refresh flag is passed, so paging continues from currentPage instead of
                // restarting at page 1. userId must be non-null by the time the fetch runs,
                // because the fetcher unwraps it with !!.
                loadData(
                    scope = scope,
                    currentPage = currentPage,
                    hasMore = hasMore,
                    isLoading = isLoading,
                    isRefreshing = isRefreshing,
                    cloudManager = cloudManager,
                    userId = userId,
                    token = token,
                    items = items,
                    downloadManager = downloadManager,
                    downloadStatusMap = downloadStatusMap
                )
            }
        }
    }
}

/**
 * Same paging as the history tab's local loadData in CloudScreen, over its state holders: a refresh
 * restarts at page 1 and replaces the list; the page advances only after a network fetch.
 */
private fun loadData(
    scope: CoroutineScope,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    cloudManager: CloudManager,
    userId: Int?,
    token: String,
    items: MutableState<List<PlayRecord>>,
    downloadManager: DownloadManager,
    downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>,
    refresh: Boolean = false,
) = loadCloudPage(
    scope, currentPage, hasMore, isLoading, isRefreshing, items, downloadManager, downloadStatusMap, refresh,
    videoIdOf = { it.videoId },
) { page -> cloudManager.getPlayRecords(userId!!, page, token, refresh) }
