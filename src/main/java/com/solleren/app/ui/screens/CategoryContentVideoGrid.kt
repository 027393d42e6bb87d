/*
 * Wraps VideoGrid as a lazy-list item. It passes the caller's inputs through unchanged and fixes
 * only the skeleton count, at six.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solleren.app.data.model.Video
import com.solleren.app.ui.components.VideoGrid

/**
 * As an extension on LazyItemScope, it can only be called inside a lazy list's item content.
 */
@Composable
internal fun LazyItemScope.CategoryContentVideoGrid(
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean,
    onVideoClick: (Int) -> Unit,
    vipName: String,
    svipName: String
) {
    VideoGrid(
        videos = videos,
        isVip = isVip,
        isLoading = isLoading,
        skeletonCount = 6,
        onVideoClick = onVideoClick,
        vipName = vipName,
        svipName = svipName
    )
}
