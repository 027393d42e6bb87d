/*
 * Turns the episode selector's chosen list into a call to unlockAndDownload. It holds the login
 * flag, user id, token, coroutine scope, video id, download manager and every screen state that
 * function reads or writes, and it forwards them unchanged.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.VideoPlayDetail
import com.solleren.app.services.DownloadManager

import kotlinx.coroutines.CoroutineScope

private class EpisodesSelectedAction(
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
) : (List<Int>) -> Unit {
    override fun invoke(episodes: List<Int>) {
        // The chosen list goes last. UnlockAndDownloadAction makes the same call without a list,
        // so the two paths differ only in the episodes they request.
        unlockAndDownload(
            isLoggedIn, userId, token, scope, videoId,
            downloadInfoForSelector, downloadManager, detail,
            showMessage, showDownloadUnlockDialog, downloadInfoToUnlock, episodes
        )
    }
}
