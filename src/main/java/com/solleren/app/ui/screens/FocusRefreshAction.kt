/*
 * Builds a pull-to-refresh callback for the focus view that runs in a single coroutine on the
 * given scope. The callback first tells the manager to force a refresh under the key "focus_all",
 * then reloads the focus lists with forceRefresh set.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Video
import kotlinx.coroutines.launch

/**
 * Each call starts a new coroutine, so two quick calls can run at the same time.
 */
private fun FocusRefreshAction(
    scope: kotlinx.coroutines.CoroutineScope,
    videosManager: VideosManager,
    token: String,
    selectedTab: MutableIntState,
    hotVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>,
    freeVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>,
    selectedCategoryId: MutableIntState,
    shouldRandomHot: MutableState<Boolean>,
    isLoadingHot: MutableState<Boolean>,
    shouldRandomFree: MutableState<Boolean>,
    isLoadingFree: MutableState<Boolean>,
    isLoadingLatest: MutableState<Boolean>,
    latestVideos: MutableState<List<Video>>
): () -> Unit = {
    scope.launch {
        // isVip is true only when tab 1 is selected. For example, tab 0 sends false and tab 1
        // sends true. The tab is read when the coroutine runs, not when the callback was built.
        videosManager.forceRefresh("focus_all", token, isVip = selectedTab.intValue == 1)
        // This runs after forceRefresh in the same coroutine. forceRefresh = true tells
        // loadFocusData to reload rather than reuse the hot and free caches.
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
            latestVideos = latestVideos,
            forceRefresh = true
        )
    }
}
