/*
 * Holds the login flag, user id, token, scope, video id, download manager and dialog state that
 * unlockAndDownload needs. It exposes them as a no-argument callback.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.VideoPlayDetail
import com.solleren.app.services.DownloadManager

import kotlinx.coroutines.CoroutineScope

/**
 * 执行解锁+下载流程（使用默认的剧集参数）
 */
private class UnlockAndDownloadAction(
    private val isLoggedIn: Boolean,
    private val userId: Int?,
    private val token: String,
    private val scope: CoroutineScope,
    private val videoId: Int,
    private val downloadInfoForSelector: MutableState<DownloadInfo?>,
    private val downloadManager: DownloadManager,
    private val detail: MutableState<VideoPlayDetail?>,
    private val showMessage: MutableState<String?>,
    private val showDownloadUnlockDialog: MutableState<Boolean>,
    private val downloadInfoToUnlock: MutableState<DownloadInfo?>,
) : () -> Unit {
    /**
     * Omits the episode list that EpisodesSelectedAction passes. The state objects are shared
     * references, so any change unlockAndDownload makes to the message, the dialog flags or the
     * download info shows on the screen that built this action.
     */
    override fun invoke() {
        unlockAndDownload(
            isLoggedIn, userId, token, scope, videoId,
            downloadInfoForSelector, downloadManager, detail,
            showMessage, showDownloadUnlockDialog, downloadInfoToUnlock
        )
    }
}
