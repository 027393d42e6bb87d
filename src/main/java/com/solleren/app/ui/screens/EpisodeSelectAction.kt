/*
 * Wraps an episode tile click in a no-argument callback. It reads the shared multi-select flag
 * when the click happens, so switching modes takes effect without building a new object.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadInfo

/** 剧集点击处理：非多选模式下直接解锁该集，多选模式下切换该集的选中状态 */
private class EpisodeSelectAction(
    private val ep: Int,
    private val isSelected: Boolean,
    private val multiMode: MutableState<Boolean>,
    private val downloadInfo: DownloadInfo,
    private val onUnlock: (List<Int>) -> Unit,
    private val downloadingEpisodes: Set<Int>,
    private val completedEpisodes: Set<Int>,
    private val internalMessage: MutableState<String>,
    private val pendingEpisodes: MutableState<List<Int>>,
    private val showInsufficientDialog: MutableState<Boolean>,
    private val showConfirmDialog: MutableState<Boolean>,
    private val selected: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        if (!multiMode.value) {
            // The indices parameter takes a list, so a single episode is sent as a one-element
            // list, e.g. episode 5 becomes listOf(5).
            handleEpisodeUnlock(
                downloadInfo = downloadInfo,
                onUnlock = onUnlock,
                downloadingEpisodes = downloadingEpisodes,
                completedEpisodes = completedEpisodes,
                internalMessage = internalMessage,
                pendingEpisodes = pendingEpisodes,
                showInsufficientDialog = showInsufficientDialog,
                showConfirmDialog = showConfirmDialog,
                indices = listOf(ep)
            )
        } else {
            // The toggle relies on isSelected as it was captured, not on a fresh check of
            // selected. Set plus and minus ignore duplicates and missing values, so {2, 5} with
            // episode 5 selected becomes {2}.
            val newSet = if (isSelected)
                selected.value - ep
            else
                (selected.value + ep)
            // A new set is assigned so that the MutableState notifies its readers.
            selected.value = newSet
        }
    }
}
