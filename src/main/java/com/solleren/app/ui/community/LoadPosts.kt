/*
 * Runs one page request in the given scope and writes the result into states the caller owns. It
 * reads page but never changes it, so the caller must advance or reset page before calling.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState
import com.solleren.app.data.CommunityPostItem
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Loads one page of posts for the board, tab and search text; reset replaces the list, otherwise the page is appended. */
@Suppress("LongParameterList")
internal fun loadPosts(
    scope: CoroutineScope,
    searchText: String,
    isLoading: MutableState<Boolean>,
    posts: MutableState<List<CommunityPostItem>>,
    page: MutableState<Int>,
    selectedBoardId: MutableState<Int?>,
    selectedTab: MutableState<String>,
    categoryTitle: MutableState<String>,
    totalCount: MutableState<Int>,
    hasMore: MutableState<Boolean>,
    reset: Boolean,
) {
    scope.launch {
        isLoading.value = true
        try {
            // A null board is sent as 0, and blank search text such as "  " sends a null keyword.
            val response = RetrofitClient.apiService.getCommunityPosts(
                categoryId = selectedBoardId.value ?: 0,
                type = selectedTab.value,
                page = page.value,
                keyword = searchText.ifBlank { null }
            )
            // A response with success false, or a thrown error, leaves the list and counters as
            // they were.
            if (response.success) {
                // With reset false, 20 loaded items plus a 20-item page give 40, with no duplicate
                // check.
                posts.value = if (reset) response.items else posts.value + response.items
                categoryTitle.value = response.categoryTitle
                totalCount.value = response.totalCount
                hasMore.value = response.hasMore
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // finally clears isLoading after success, failure or cancellation.
            isLoading.value = false
        }
    }
}
