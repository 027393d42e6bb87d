package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.Video
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

@Composable
private fun CategoryButtonSkeleton(isDark: Boolean, index: Int = 0) {
    // 分类按钮骨架屏 - 不同宽度模拟真实按钮
    val widths = remember { listOf(48, 64, 56, 72, 48, 60) }
    // The index wraps around the six widths, so index 7 gives 7 % 6 = 1, which is 64 dp. The index
    // must not be negative, because a negative remainder would fall outside the list.
    val width = widths[index % widths.size]
    val bgColor = if (isDark) Color(0xFF1A1A1A) else Color(0xFFF0F0F0)
    val shimmerColor = if (isDark) Color(0xFF2A2A2A) else Color(0xFFE0E0E0)
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Box(
            modifier = Modifier
                .width(width.dp)
                .height(16.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(shimmerColor)
        )
    }
}

@Composable
private fun FocusContent(
    selectedTab: Int,
    hotVideos: List<Video>,
    freeVideos: List<Video>,
    latestVideos: List<Video>,
    isLoadingHot: Boolean,
    isLoadingFree: Boolean,
    isLoadingLatest: Boolean,
    isDark: Boolean,
    marqueeHot: String,
    marqueeFree: String,
    marqueeLatest: String,
    onRefreshHot: () -> Unit,
    onRefreshFree: () -> Unit,
    onRefreshAll: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP"
) {
    // Only tab 1 counts as VIP. Every other tab value passes false.
    val isVip = selectedTab == 1
    // The indicator shows only while hot, free and latest are all loading at once. A single
    // section refreshing through onRefreshHot or onRefreshFree never triggers it.
    val swipeRefreshState = rememberSwipeRefreshState(isRefreshing = isLoadingHot && isLoadingFree && isLoadingLatest)

    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = onRefreshAll,
        indicator = { state, trigger -> SwipeRefreshIndicator(
            state = state,
            refreshTriggerDistance = trigger
        ) },
        content = {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp)
            ) {
                // The arguments are passed by position, so their order must match the parameter
                // order of focusContentLazyItems.
                focusContentLazyItems(marqueeHot, hotVideos, isVip, isLoadingHot, isDark, onRefreshHot, onVideoClick, vipName, svipName, marqueeFree, freeVideos, isLoadingFree, onRefreshFree, marqueeLatest, latestVideos, isLoadingLatest)
            } // end LazyColumn
        } // end content
    ) // end SwipeRefresh
}
