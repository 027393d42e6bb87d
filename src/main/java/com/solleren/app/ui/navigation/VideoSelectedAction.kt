/*
 * Int callback for a chosen video: stores the id in the nullable selected-id state, then turns on
 * the video-detail-screen flag.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

private class VideoSelectedAction(
    private val selectedVideoId: MutableState<Int?>,
    private val showVideoDetailScreen: MutableState<Boolean>
) : (Int) -> Unit {
    override fun invoke(videoId: Int) {
        setSelectedVideoId(selectedVideoId, videoId)
        setShowVideoDetailScreen(showVideoDetailScreen, true)
    }
}
