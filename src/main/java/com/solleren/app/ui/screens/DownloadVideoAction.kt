package com.solleren.app.ui.screens

import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Login values are captured at construction, while the MutableState fields are read fresh on each
 * invoke.
 */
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
        // This check runs before downloadVideo, so an already downloaded video never triggers the
        // login prompt or a new download.
        if (isDownloadedState.value) {
            showMessageState.value = "视频已下载，请到\"我的下载\"中播放"
            return
        }

        // The unlock states are passed in so the download path can set them.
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

/**
 * Without a login the login prompt opens. Otherwise the server's download info decides: an
 * unlocked download is queued at once, a locked one opens the unlock dialog with that info.
 */
internal fun downloadVideo(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String?,
    onLoginRequired: () -> Unit,
    scope: CoroutineScope,
    downloadManager: DownloadManager,
    videoId: Int,
    showMessageState: androidx.compose.runtime.MutableState<String>,
    downloadInfoToUnlockState: androidx.compose.runtime.MutableState<DownloadInfo?>,
    showDownloadUnlockDialogState: androidx.compose.runtime.MutableState<Boolean>,
    videoTitle: String,
    coverUrl: String,
) {
    if (!isLoggedIn || userId == null || token == null) {
        onLoginRequired()
        return
    }
    scope.launch {
        DownloadApiService.getDownloadInfo(videoId, token)
            .onSuccess { info ->
                if (info.hasUnlockedDownload) {
                    val taskId = downloadManager.createTask(videoId, info.unlockRecord?.id ?: 0, videoTitle, coverUrl, info.playUrl)
                    downloadManager.startDownload(taskId.toInt())
                    showMessageState.value = "已添加到下载队列"
                } else {
                    downloadInfoToUnlockState.value = info
                    showDownloadUnlockDialogState.value = true
                }
            }
            .onFailure { showMessageState.value = it.message ?: "获取下载信息失败" }
    }
}
