package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.Video

/**
 * With total left at 0 and an empty list, no pager is drawn.
 */
@Composable
private fun CategoryContent(
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean,
    currentPage: Int,
    hasMore: Boolean,
    total: Int = 0,
    onVideoClick: (idx: Int) -> Unit,
    onPageChange: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP",
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
    ) {
        item {
            // All videos sit in one lazy item, so the page composes as a whole rather than per
            // video.
            categoryItems(videos, isVip, isLoading, onVideoClick, vipName, svipName)
        }
        // The pager is shown once there are videos or a known total
        if (videos.isNotEmpty() || total > 0) {
            item {
                categoryPager(currentPage, hasMore, isLoading, total, onPageChange)
            }
        }
    }
}
