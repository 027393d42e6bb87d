/*
 * Fills a lazy list with three stacked entries: a hot-videos block and then two VideoSection
 * blocks. All three share the VIP flag, theme flag, click callback and membership names. Because
 * it is a function from LazyListScope to Unit, an instance can go wherever list content is
 * expected, and each invoke adds the items in this order.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solleren.app.data.model.Video

internal class FocusContentItems(
    private val marqueeHot: String,
    private val hotVideos: List<Video>,
    private val isVip: Boolean,
    private val isLoadingHot: Boolean,
    private val isDark: Boolean,
    private val onRefreshHot: () -> Unit,
    private val onVideoClick: (Int) -> Unit,
    private val vipName: String,
    private val svipName: String,
    private val marqueeFree: String,
    private val freeVideos: List<Video>,
    private val isLoadingFree: Boolean,
    private val onRefreshFree: () -> Unit,
    private val marqueeLatest: String,
    private val latestVideos: List<Video>,
    private val isLoadingLatest: Boolean,
) : Function1<LazyListScope, Unit> {
    override fun invoke(list: LazyListScope) {
        list.item {
        FocusContentHotVideos(marqueeHot, hotVideos, isVip, isLoadingHot, isDark, onRefreshHot = onRefreshHot, onVideoClick = onVideoClick, vipName = vipName, svipName = svipName)
    }
        list.item {
        // Only this section shows a refresh control and two loading skeletons. The 24 dp spacer
        // sits inside the same item, so it scrolls with the section.
        VideoSection("免费专区", marqueeFree, freeVideos, isVip, isLoadingFree, skeletonCount = 2, isDark = isDark, showRefresh = true, onRefresh = onRefreshFree, onVideoClick = onVideoClick, vipName = vipName, svipName = svipName); Spacer(Modifier.height(24.dp))
    }
        list.item {
        // Refresh is hidden here, so an empty onRefresh is passed, and four skeletons show while
        // loading.
        VideoSection("最新更新", marqueeLatest, latestVideos, isVip, isLoadingLatest, skeletonCount = 4, isDark = isDark, showRefresh = false, onRefresh = {}, onVideoClick = onVideoClick, vipName = vipName, svipName = svipName)
    }
    }
}
