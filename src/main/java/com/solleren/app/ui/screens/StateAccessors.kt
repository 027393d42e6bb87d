/*
 * Each helper assigns or returns the value of one Compose state holder, so handlers that only
 * receive the holder can change what the screen shows; a write schedules recomposition of
 * composables that read that state.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoPlayDetail

// The split handlers of this package read and write their screen state through these.

internal fun setShowMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setShowMenu(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowUnlockDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowDownloadInsufficientDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowDownloadUnlockDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowDownloadEpisodeSelector(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowInsufficientBalanceDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowMembershipSheet(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Passing null clears the pending download info; unlockAndDownload does this before its coroutine
 * starts.
 */
internal fun setDownloadInfoToUnlock(state: MutableState<DownloadInfo?>, value: DownloadInfo?) { state.value = value }
/**
 * setMainTab and currentMainTab work on the same Int tab index; the reader takes a read-only
 * State, so any MutableState can be passed.
 */
internal fun setMainTab(state: MutableState<Int>, value: Int) { state.value = value }
internal fun currentMainTab(state: State<Int>): Int = state.value
internal fun setLatestVideos(state: MutableState<List<Video>>, value: List<Video>) { state.value = value }
/**
 * Returns null until a play detail has been stored, for example before loadVideoDetail succeeds.
 */
internal fun readDetail(state: State<VideoPlayDetail?>): VideoPlayDetail? = state.value
internal fun readFavorited(state: State<Boolean>): Boolean = state.value
internal fun readDownloaded(state: State<Boolean>): Boolean = state.value
internal fun readDownloadTask(state: State<DownloadTask?>): DownloadTask? = state.value
