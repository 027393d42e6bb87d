/*
 * Turns each layout snapshot of the favorites list into a decision about fetching the next page.
 * When the decision is yes, it calls loadFavoriteData, which hands the shared paging in
 * loadCloudPage a favorites fetch. The collector, the loader and the screen all work on the same
 * state holders: items, isLoading, hasMore, currentPage and the status map.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.CloudManager
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.VideoFavorite
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

private fun FavoriteLoadMoreCollector(
    items: MutableState<List<VideoFavorite>>,
    isLoading: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    scope: CoroutineScope,
    currentPage: MutableIntState,
    isRefreshing: MutableState<Boolean>,
    cloudManager: CloudManager,
    userId: Int?,
    token: String,
    downloadManager: DownloadManager,
    downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>
) = FlowCollector<LazyListLayoutInfo> { layoutInfo ->
    // Load the next page once the last visible item reaches the middle of the list
    val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
    // Worked example: with 20 items the threshold is 20/2 - 1 = 9, so a load starts once the last
    // visible index is 9 or more. With 0 or 1 items the threshold is -1, so any visible item
    // qualifies. An empty visible list never loads.
    val shouldLoadMore = lastVisibleItem != null &&
            lastVisibleItem.index >= (items.value.size / 2 - 1)

    // Layout snapshots keep arriving while scrolling. This check skips them while isLoading is set
    // or after hasMore turns false.
    if (shouldLoadMore && !isLoading.value && hasMore.value) {
        // refresh is left at its default of false, so this call fetches the next page.
        loadFavoriteData(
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

/**
 * Same paging as the favorite tab's local loadData in CloudScreen, over its state holders: a refresh
 * restarts at page 1 and replaces the list; the page advances only after a network fetch.
 */
private fun loadFavoriteData(
    scope: CoroutineScope,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    cloudManager: CloudManager,
    userId: Int?,
    token: String,
    items: MutableState<List<VideoFavorite>>,
    downloadManager: DownloadManager,
    downloadStatusMap: MutableState<Map<Int, DownloadStatus?>>,
    refresh: Boolean = false,
) = loadCloudPage(
    scope, currentPage, hasMore, isLoading, isRefreshing, items, downloadManager, downloadStatusMap, refresh,
    videoIdOf = { it.id },
) { page -> cloudManager.getFavorites(userId!!, page, token, refresh) }
