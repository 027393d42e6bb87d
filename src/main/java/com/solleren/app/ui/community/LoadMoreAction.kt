/*
 * Builds the suspend lambda that fetches the next page of posts. It acts only when more posts
 * exist, no load is running and no load-more is pending; it then sets shouldLoadMore, increments
 * page and calls loadPosts with reset false.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

import com.solleren.app.data.CommunityPostItem

import kotlinx.coroutines.CoroutineScope

/** 加载更多回调 */
@Suppress("LongParameterList")
internal fun buildLoadMoreAction(
    hasMore: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
    shouldLoadMore: MutableState<Boolean>,
    page: MutableState<Int>,
    scope: CoroutineScope,
    searchText: String,
    posts: MutableState<List<CommunityPostItem>>,
    selectedBoardId: MutableState<Int?>,
    selectedTab: MutableState<String>,
    categoryTitle: MutableState<String>,
    totalCount: MutableState<Int>,
): suspend CoroutineScope.() -> Unit = {
    if (hasMore.value && !isLoading.value && !shouldLoadMore.value) {
        // Set before loading so a repeated trigger is dropped by the guard.
        shouldLoadMore.value = true
        // For example, page 2 becomes 3 before loadPosts receives it.
        page.value++
        loadPosts(scope, searchText, isLoading, posts, page, selectedBoardId, selectedTab, categoryTitle, totalCount, hasMore, reset = false)
    }
}
