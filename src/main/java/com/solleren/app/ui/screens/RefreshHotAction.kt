/*
 * Wraps refreshHotVideos as a callback with no arguments, capturing the scope, the manager, the
 * token and the shared hot-video cache.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.manager.VideosManager
import com.solleren.app.data.model.Video

/**
 * Passes the state holders rather than snapshots of their values, so a refresh always uses the
 * category and tab selected at the time of the call.
 */
private fun RefreshHotAction(
    scope: kotlinx.coroutines.CoroutineScope,
    selectedCategoryId: MutableIntState,
    selectedTab: MutableIntState,
    isLoadingHot: MutableState<Boolean>,
    videosManager: VideosManager,
    token: String,
    hotVideosCache: androidx.compose.runtime.snapshots.SnapshotStateMap<Int, List<Video>>
): () -> Unit = {
    refreshHotVideos(
        scope = scope,
        selectedCategoryId = selectedCategoryId,
        selectedTab = selectedTab,
        isLoadingHot = isLoadingHot,
        manager = videosManager,
        token = token,
        hotVideosCache = hotVideosCache
    )
}
