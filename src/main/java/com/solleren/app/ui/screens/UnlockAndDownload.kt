/*
 * Two entry points queue video downloads with DownloadManager. downloadVideo asks the server for
 * download info, then either queues one task at once or stores the info and raises the unlock
 * dialog state. unlockAndDownload clears that dialog state, unlocks on the server when needed,
 * fetches the info again and queues one task per requested episode. Both do their network calls in
 * a coroutine of the given scope and report results by writing a message state.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.VideoPlayDetail
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 下载视频：未登录时请求登录；已解锁下载则直接加入下载队列，否则打开解锁确认对话框
 */
internal fun downloadVideo(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String?,
    onLoginRequired: () -> Unit,
    scope: CoroutineScope,
    downloadManager: DownloadManager,
    videoId: Int,
    showMessageState: MutableState<String>,
    downloadInfoToUnlockState: MutableState<DownloadInfo?>,
    showDownloadUnlockDialogState: MutableState<Boolean>,
    videoTitle: String,
    coverUrl: String,
) {
    // An empty token counts as logged out; this returns before any coroutine starts, so no request
    // is made.
    if (!isLoggedIn || userId == null || token.isNullOrEmpty()) {
        onLoginRequired()
        return
    }
    scope.launch {
        // return@launch ends the coroutine after the message is set, so nothing is queued on
        // failure.
        val info = DownloadApiService.getDownloadInfo(videoId, token).getOrElse {
            showMessageState.value = it.message ?: "获取下载信息失败"
            return@launch
        }
        if (info.hasUnlockedDownload) {
            // Without an unlock record, 0 is passed as the record id.
            val taskId = downloadManager.createTask(videoId, info.unlockRecord?.id ?: 0, videoTitle, coverUrl, info.playUrl)
            downloadManager.startDownload(taskId.toInt())
            showMessageState.value = "已添加到下载队列"
        } else {
            downloadInfoToUnlockState.value = info
            showDownloadUnlockDialogState.value = true
        }
    }
}

/**
 * 执行解锁+下载流程：未解锁时先解锁（服务器扣金币），再为每一集取下载链接并加入下载队列。
 * No selection (the default) means episode 1.
 */
internal fun unlockAndDownload(
    isLoggedIn: Boolean,
    userId: Int?,
    token: String,
    scope: CoroutineScope,
    videoId: Int,
    downloadInfoForSelector: MutableState<DownloadInfo?>,
    downloadManager: DownloadManager,
    detail: MutableState<VideoPlayDetail?>,
    showMessage: MutableState<String?>,
    showDownloadUnlockDialog: MutableState<Boolean>,
    downloadInfoToUnlock: MutableState<DownloadInfo?>,
    episodes: List<Int> = emptyList(),
) {
    // Unlike downloadVideo, a missing login returns silently with no prompt.
    if (!isLoggedIn || userId == null) return
    // The dialog closes and the pending info is cleared before any request, so they stay cleared
    // even if the unlock fails.
    setShowDownloadUnlockDialog(showDownloadUnlockDialog, false)
    setDownloadInfoToUnlock(downloadInfoToUnlock, null)
    scope.launch {
        // A null selector info counts as not unlocked, so the unlock request is sent.
        if (downloadInfoForSelector.value?.hasUnlockedDownload != true) {
            val result = DownloadApiService.unlockDownload(videoId, token, episodes).getOrElse {
                setShowMessage(showMessage, it.message ?: "解锁失败")
                return@launch
            }
            // Anything but Boolean true under "success", including a missing key, is treated as
            // failure.
            if (result["success"] != true) {
                setShowMessage(showMessage, result["message"] as? String ?: "解锁失败")
                return@launch
            }
        }
        // Fetched after unlocking so unlockRecord reflects the unlock just made.
        val info = DownloadApiService.getDownloadInfo(videoId, token).getOrElse {
            setShowMessage(showMessage, it.message ?: "获取下载信息失败")
            return@launch
        }
        var added = 0
        // Example: episodes [2, 3] with a task already existing for episode 2 queues only 3; an
        // empty list queues episode 1.
        for (episode in episodes.ifEmpty { listOf(1) }) {
            if (downloadManager.getTaskByVideoIdAndEpisode(videoId, episode) != null) continue
            // An episode whose URL request fails is skipped and not counted.
            val url = DownloadApiService.getDownloadUrl(videoId, token, episode).getOrNull() ?: continue
            val taskId = downloadManager.createTask(
                videoId, info.unlockRecord?.id ?: 0, detail.value?.title ?: info.title,
                detail.value?.cover, url, episode
            )
            downloadManager.startDownload(taskId.toInt())
            added++
        }
        // added counts only new tasks, so all skipped episodes report 0.
        setShowMessage(showMessage, "已添加 $added 个视频到下载队列")
    }
}
