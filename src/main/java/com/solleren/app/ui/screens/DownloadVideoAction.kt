/*
 * Wraps the download button's behaviour in a no-argument function object that the UI can hold. It
 * stores every value the download needs, and each call either reports that the video is already
 * downloaded or passes all of them on to downloadVideo.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

class DownloadVideoAction(
    private val isDownloadedState: androidx.compose.runtime.MutableState<Boolean>,
    private val showMessageState: androidx.compose.runtime.MutableState<String>,
    private val isLoggedIn: Boolean,
    private val userId: Int?,
    private val token: String?,
    private val onLoginRequired: () -> Unit,
    private val scope: CoroutineScope,
    private val downloadManager: DownloadManager,
    private val videoId: Int,
    private val downloadInfoToUnlockState: androidx.compose.runtime.MutableState<DownloadInfo?>,
    private val showDownloadUnlockDialogState: androidx.compose.runtime.MutableState<Boolean>,
    private val videoTitle: String,
    private val coverUrl: String,
) : () -> Unit {
    override fun invoke() {
        // This check runs first, so a finished download shows a hint instead of starting again;
        // only this flag is consulted, not any task list.
        if (isDownloadedState.value) {
            showMessageState.value = "视频已下载，请到\"我的下载\"中播放"
            return
        }

        // Every stored value is forwarded by name and unchanged.
        downloadVideo(
            isLoggedIn = isLoggedIn,
            userId = userId,
            token = token,
            onLoginRequired = onLoginRequired,
            scope = scope,
            downloadManager = downloadManager,
            videoId = videoId,
            showMessageState = showMessageState,
            downloadInfoToUnlockState = downloadInfoToUnlockState,
            showDownloadUnlockDialogState = showDownloadUnlockDialogState,
            videoTitle = videoTitle,
            coverUrl = coverUrl,
        )
    }
}
