/*
 * Combines closing the membership sheet with a reload of the video detail into a no-argument
 * callback. The sheet flag is cleared first. loadVideoDetail then runs with the stored scope,
 * player, current episode and screen state, so the reloaded detail and related videos land in the
 * same state objects the screen reads.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail

import kotlinx.coroutines.CoroutineScope

private class ShowMembershipAndReloadAction(
    private val showMembershipSheet: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val videoId: Int,
    private val token: String,
    private val currentEpisode: MutableState<Int>,
    private val exoPlayer: ExoPlayer,
    private val detail: MutableState<VideoPlayDetail?>,
    private val isPlayerReady: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val isLoadingRelated: MutableState<Boolean>,
    private val relatedVideos: MutableState<List<Video>>,
    private val showMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        setShowMembershipSheet(showMembershipSheet, false)
        // Unlike performUnlock, this call leaves off the final true argument, so the reload uses
        // loadVideoDetail's own value for that parameter.
        loadVideoDetail(
            scope, isLoading, videoId, token, currentEpisode, exoPlayer, detail, isPlayerReady, isBuffering, isLoadingRelated, relatedVideos, showMessage)
    }
}
