/*
 * Wraps refreshFreeVideos as a callback with no arguments, capturing the scope, the manager, the
 * token and the shared free-video cache.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Video

/**
 * Passes the state holders themselves rather than their values, so each call works with the
 * category and tab selected at that moment.
 */
private fun RefreshFreeAction(
    scope: kotlinx.coroutines.CoroutineScope,
    selectedCategoryId: MutableIntState,
    selectedTab: MutableIntState,
    isLoadingFree: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    freeVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>
): () -> Unit = {
    refreshFreeVideos(
        scope = scope,
        selectedCategoryId = selectedCategoryId,
        selectedTab = selectedTab,
        isLoadingFree = isLoadingFree,
        videosManager = videosManager,
        token = token,
        freeVideosCache = freeVideosCache
    )
}
