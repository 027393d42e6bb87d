/*
 * Wraps handleEpisodeUnlock as a no-argument function object, so a batch unlock can be passed
 * wherever a () -> Unit is expected.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadInfo

private class UnlockAction(
    private val selected: MutableState<Set<Int>>,
    private val downloadInfo: DownloadInfo?,
    private val onUnlock: (List<Int>) -> Unit,
    private val downloadingEpisodes: Set<Int>,
    private val completedEpisodes: Set<Int>,
    private val internalMessage: MutableState<String>,
    private val pendingEpisodes: MutableState<List<Int>>,
    private val showInsufficientDialog: MutableState<Boolean>,
    private val showConfirmDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Reads the selection when invoked, not when built, and sends it sorted ascending: {7, 2, 5}
     * becomes [2, 5, 7].
     */
    override fun invoke() {
        handleEpisodeUnlock(
            downloadInfo, onUnlock, downloadingEpisodes, completedEpisodes,
            internalMessage, pendingEpisodes, showInsufficientDialog, showConfirmDialog,
            selected.value.sorted()
        )
    }
}
