package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail

import kotlinx.coroutines.CoroutineScope

/**
 * Wraps performUnlock as a no-argument callback. The login flag, user id, token and video id are
 * fixed when this is built, so each call passes those values rather than later ones.
 */
private class PerformUnlockAction(
    private val isLoggedIn: Boolean,
    private val userId: Int?,
    private val token: String,
    private val scope: CoroutineScope,
    private val videoId: Int,
    private val showMessage: MutableState<String?>,
    private val isLoading: MutableState<Boolean>,
    private val currentEpisode: MutableState<Int>,
    private val exoPlayer: ExoPlayer,
    private val detail: MutableState<VideoPlayDetail?>,
    private val isPlayerReady: MutableState<Boolean>,
    private val isBuffering: MutableState<Boolean>,
    private val isLoadingRelated: MutableState<Boolean>,
    private val relatedVideos: MutableState<List<Video>>,
) : () -> Unit {
    override fun invoke() {
        performUnlock(
            isLoggedIn, userId, token, scope, videoId, showMessage, isLoading, currentEpisode,
            exoPlayer, detail, isPlayerReady, isBuffering, isLoadingRelated, relatedVideos
        )
    }
}
