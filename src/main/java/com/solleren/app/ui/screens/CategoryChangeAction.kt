/*
 * Builds the callback that runs when the user picks a category. Category id 0 stands for the focus
 * view: it reloads the hot, free and latest lists through loadFocusData. Any other id loads the
 * first page of that category through loadCategoryVideos. Before either branch runs, the callback
 * resets the shared paging state: the selected id, the current page, the hasMore flag and the
 * category list.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Video

/**
 * Returns a lambda that captures every state holder, so the screen can pass it straight to a
 * category picker. Each call writes to the same shared states, and the last category picked wins.
 */
internal fun CategoryChangeAction(
    selectedCategoryId: MutableIntState,
    currentPage: MutableIntState,
    hasMore: MutableState<Boolean>,
    categoryVideos: MutableState<List<Video>>,
    hotVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>,
    scope: kotlinx.coroutines.CoroutineScope,
    freeVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>,
    selectedTab: MutableIntState,
    shouldRandomHot: MutableState<Boolean>,
    isLoadingHot: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    shouldRandomFree: MutableState<Boolean>,
    isLoadingFree: MutableState<Boolean>,
    isLoadingLatest: MutableState<Boolean>,
    latestVideos: MutableState<List<Video>>,
    isLoadingCategoryVideos: MutableState<Boolean>,
    videoTotal: MutableIntState
): (Int) -> Unit = { categoryId ->
    selectedCategoryId.intValue = categoryId
    currentPage.intValue = 1
    hasMore.value = true
    categoryVideos.value = emptyList()

    if (categoryId == 0) {
        // Id 0 skips the category list altogether, so categoryVideos stays empty, as it was just
        // cleared above.
        loadFocusData(
            hotVideosCache = hotVideosCache,
            scope = scope,
            freeVideosCache = freeVideosCache,
            selectedCategoryId = selectedCategoryId,
            selectedTab = selectedTab,
            shouldRandomHot = shouldRandomHot,
            isLoadingHot = isLoadingHot,
            manager = videosManager,
            token = token,
            shouldRandomFree = shouldRandomFree,
            isLoadingFree = isLoadingFree,
            isLoadingLatest = isLoadingLatest,
            latestVideos = latestVideos
        )
    } else {
        // The page is fixed at 1 to match the reset of currentPage above. For example, picking
        // category 7 after scrolling to page 4 of another category starts again at page 1, with
        // hasMore set to true.
        loadCategoryVideos(
            scope = scope,
            isLoadingCategoryVideos = isLoadingCategoryVideos,
            videosManager = videosManager,
            token = token,
            selectedTab = selectedTab,
            categoryVideos = categoryVideos,
            currentPage = currentPage,
            hasMore = hasMore,
            videoTotal = videoTotal,
            categoryId = categoryId,
            page = 1
        )
    }
}
