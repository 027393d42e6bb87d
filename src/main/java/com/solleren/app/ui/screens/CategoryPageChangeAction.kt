/*
 * Adapts a page number into a category video load. Each call reads the selected category id from
 * its state holder at that moment, then hands it to loadCategoryVideos with the page, the
 * coroutine scope, the manager, the token and the state holders for loading, tab, list, page,
 * has-more and total.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Video
import kotlinx.coroutines.CoroutineScope

private class CategoryPageChangeAction(
    private val selectedCategoryIdState: MutableIntState,
    private val scope: CoroutineScope,
    private val isLoadingCategoryVideosState: MutableState<Boolean>,
    private val videosManager: VideosManager,
    private val token: String,
    private val selectedTabState: MutableIntState,
    private val categoryVideosState: MutableState<List<Video>>,
    private val currentPageState: MutableIntState,
    private val hasMoreState: MutableState<Boolean>,
    private val videoTotalState: MutableIntState,
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        // categoryId is read on every call rather than captured at construction, so a later
        // category switch applies to the next page request.
        loadCategoryVideos(
            scope = scope,
            isLoadingCategoryVideos = isLoadingCategoryVideosState,
            videosManager = videosManager,
            token = token,
            selectedTab = selectedTabState,
            categoryVideos = categoryVideosState,
            currentPage = currentPageState,
            hasMore = hasMoreState,
            videoTotal = videoTotalState,
            categoryId = selectedCategoryIdState.intValue,
            page = page,
        )
    }
}
