/*
 * Decides from a list layout whether to fetch more download favorites, then calls
 * loadDownloadFavoritesPage for the page after the current one in append mode. This class checks
 * no loading or has-more flag itself; it only hands those states to the loader.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListLayoutInfo
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.DownloadFavoriteItem
import com.solleren.app.data.User

internal class DownloadFavoritesLoadMoreTrigger(
    private val downloadFavoritesCurrentPage: MutableState<Int>,
    private val user: State<User?>,
    private val downloadFavoritesIsLoadingMore: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val downloadFavoritesHasMore: MutableState<Boolean>,
    private val downloadFavoriteItems: MutableState<List<DownloadFavoriteItem>>,
) {
    suspend operator fun invoke(layout: LazyListLayoutInfo) {
        val totalItems = layout.totalItemsCount
        // If no item is visible, the call ends without loading anything.
        val lastVisible = layout.visibleItemsInfo.lastOrNull()?.index ?: return
        // Load the next page once the last visible item is within 3 of the end
        if (totalItems > 0 && lastVisible >= totalItems - 3) {
            // For example, with 20 items, last visible index 17 triggers a load but 16 does not,
            // and current page 2 then requests page 3.
            val nextPage = downloadFavoritesCurrentPage.value + 1
            loadDownloadFavoritesPage(user, downloadFavoritesIsLoadingMore, isLoading, errorMsg, downloadFavoritesHasMore, downloadFavoritesCurrentPage, downloadFavoriteItems, nextPage, append = true)
        }
    }
}
