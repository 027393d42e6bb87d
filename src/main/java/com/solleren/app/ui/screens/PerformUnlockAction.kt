/*
 * Unlocks the current video with coins and reloads its detail when the unlock succeeds.
 * PerformUnlockAction stores the login data, scope, player and screen state and forwards them
 * unchanged to performUnlock. performUnlock checks login, launches the coin unlock request in the
 * given scope and reports every outcome through showMessage. On success it calls loadVideoDetail
 * with the same state. Errors are never rethrown to the caller: each failure ends up as text in
 * showMessage.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.solleren.app.data.api.VideoPlayService

import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

/**
 * Asks the server to unlock the video with the user's coins. Only an answer with success=true
 * counts; the detail of the current episode is then reloaded so the unlocked episode plays.
 */
internal fun performUnlock(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String,
    scope: CoroutineScope,
    videoId: Int,
    showMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    currentEpisode: MutableState<Int>,
    exoPlayer: ExoPlayer,
    detail: MutableState<VideoPlayDetail?>,
    isPlayerReady: MutableState<Boolean>,
    isBuffering: MutableState<Boolean>,
    isLoadingRelated: MutableState<Boolean>,
    relatedVideos: MutableState<List<Video>>,
) {
    // A logged-in flag with a null userId also stops here, because the request needs a non-null
    // id. In that case no coroutine is launched and no request is sent.
    if (!isLoggedIn || userId == null) {
        setShowMessage(showMessage, "请先登录")
        return
    }
    // The request and any reload run in the caller's scope, so cancelling that scope drops both.
    // If the request itself fails, its exception message is shown, or the fixed failure text when
    // the exception has no message.
    scope.launch {
        VideoPlayService.unlockWithCoins(userId, videoId, token)
            .onSuccess { result ->
                val message = (result["message"] as? String).orEmpty()
                // The value must equal Boolean true. A missing key, false or the string "true" all
                // take the failure branch. A "message" that is not a String becomes empty through
                // the cast and orEmpty.
                if (result["success"] == true) {
                    // Example: {success=true, message=""} shows the fixed success text and then
                    // reloads.
                    setShowMessage(showMessage, message.ifEmpty { "解锁成功" })
                    // The reload reuses currentEpisode and the same player, so the episode being
                    // watched is fetched again after the unlock. This call passes true as the
                    // final argument, which the call in ShowMembershipAndReloadAction leaves off.
                    loadVideoDetail(
                        scope, isLoading, videoId, token, currentEpisode, exoPlayer, detail,
                        isPlayerReady, isBuffering, isLoadingRelated, relatedVideos, showMessage, true
                    )
                } else {
                    // Example: {success=false} with no message shows the fixed failure text, and
                    // no reload happens.
                    setShowMessage(showMessage, message.ifEmpty { "解锁失败" })
                }
            }
            .onFailure { setShowMessage(showMessage, it.message ?: "解锁失败") }
    }
}
