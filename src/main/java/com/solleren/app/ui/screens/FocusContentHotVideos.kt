/*
 * Renders a lazy-list item holding VideoSection with a fixed title, skeletonCount fixed at two and
 * refresh enabled through onRefreshHot, then a 24 dp gap.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.Video

@Composable
internal fun LazyItemScope.FocusContentHotVideos(
    marqueeHot: String,
    hotVideos: List<Video>,
    isVip: Boolean,
    isLoadingHot: Boolean,
    isDark: Boolean,
    onRefreshHot: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String,
    svipName: String
) {
    VideoSection(
        title = "热门推荐",
        marqueeText = marqueeHot,
        videos = hotVideos,
        isVip = isVip,
        isLoading = isLoadingHot,
        skeletonCount = 2,
        isDark = isDark,
        showRefresh = true,
        onRefresh = onRefreshHot,
        onVideoClick = onVideoClick,
        vipName = vipName,
        svipName = svipName
    )
    // Because it comes after the section, this gap separates it from whatever the list places
    // next.
    Spacer(Modifier.height(24.dp))
}
