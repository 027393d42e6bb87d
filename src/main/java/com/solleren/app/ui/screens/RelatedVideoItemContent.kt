package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * The remember keys rebuild the switch handler when videoId or onVideoSwitch changes. Otherwise a
 * stale videoId would filter the wrong switches.
 */
private fun RelatedVideoItemContent(
            items: List<Any>,
            isHistory: Boolean,
            videoId: Int,
            isDark: Boolean,
            onVideoSwitch: (Int, String, String?) -> Unit
        ): @Composable LazyItemScope.(Int) -> Unit = { index: Int ->
            val item = items[index]
            val onSwitchVideo = remember(videoId, onVideoSwitch) { VideoSwitchHandler(videoId, onVideoSwitch) }
            RelatedVideoItem(item, isHistory, videoId, isDark, onSwitchVideo)
        }
