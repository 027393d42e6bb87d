/*
 * For one layout snapshot of the favorites list, decides whether to ask for the next page. When
 * the list has items and its last visible row is near the end, it calls loadVideoFavoritesPage
 * with the shared loading state, page currentPage + 1 and append set to true.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.data.VideoFavoriteItem

internal suspend fun videoFavoritesLoadMoreEffect(
    info: LazyListLayoutInfo,
    user: State<User?>,
    isLoadingMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    hasMore: MutableState<Boolean>,
    currentPage: MutableState<Int>,
    items: MutableState<List<VideoFavoriteItem>>
) {
    val totalItems = info.totalItemsCount
    // If no row is laid out yet, the function returns without loading anything.
    val lastVisible = info.visibleItemsInfo.lastOrNull() ?: return
    // With 20 items, the check below passes only when the last visible index is 17, 18 or 19.
    val lastVisibleIndex = lastVisible.index

    // Fetch the next page once the last visible item is within 3 of the end.
    if (totalItems > 0 && lastVisibleIndex >= totalItems - 3) {
        loadVideoFavoritesPage(
            user = user,
            isLoadingMore = isLoadingMore,
            isLoading = isLoading,
            errorMessage = errorMessage,
            hasMore = hasMore,
            currentPage = currentPage,
            items = items,
            page = currentPage.value + 1,
            append = true
        )
    }
}
