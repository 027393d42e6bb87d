/*
 * Each invoke draws the card for one lazy-list index, reading its record from filteredRecords, its
 * selection from selectedUnlockIds and its download status from a map keyed by the (videoId,
 * episode) pair. Clicks never change selection directly; they hand a new set to
 * onSelectionChanged. Paging passes loadRecords getter and setter lambdas over the same
 * MutableState holders this class reads, so loaded results flow back into the list.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.UnlockRecordCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Renders one unlock record and loads the next page once the last item is shown.
internal class UnlockListItemContent(
    private val filteredRecords: List<UnlockRecord>,
    private val isDark: Boolean,
    private val isMultiSelectMode: Boolean,
    private val selectedUnlockIds: Set<Int>,
    private val downloadStatusMapState: MutableState<Map<Pair<Int, Int>, DownloadStatus>>,
    private val onSelectionChanged: (Set<Int>) -> Unit,
    private val scope: CoroutineScope,
    private val downloadManager: DownloadManager,
    private val onOfflinePlayClick: (Int) -> Unit,
    private val showMessageState: MutableState<String?>,
    private val hasMoreState: MutableState<Boolean>,
    private val isLoadingState: MutableState<Boolean>,
    private val token: String?,
    private val errorMessageState: MutableState<String?>,
    private val currentPageState: MutableIntState,
    private val recordsState: MutableState<List<UnlockRecord>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val record = filteredRecords[index]
        UnlockRecordCard(
            record = record,
            isDark = isDark,
            isMultiSelectMode = isMultiSelectMode,
            isSelected = record.id in selectedUnlockIds,
            downloadStatus = downloadStatusMapState.value[record.videoId to record.episode],
            onClick = fun () {
                // Outside multi-select mode, a tap on the card does nothing here.
                if (isMultiSelectMode) {
                    // Toggles membership: with {3, 7} selected, tapping id 7 yields {3} and
                    // tapping id 5 yields {3, 5, 7}.
                    val newSet = if (record.id in selectedUnlockIds) {
                        selectedUnlockIds - record.id
                    } else {
                        selectedUnlockIds + record.id
                    }
                    onSelectionChanged(newSet)
                }
            },
            onOfflinePlayClick = fun () {
                // The status is read from the state when the click happens, not from the value
                // captured when the card was drawn.
                val status = downloadStatusMapState.value[record.videoId to record.episode]
                if (status == DownloadStatus.COMPLETED) {
                    // The task lookup runs in a coroutine launched on the caller's scope, so the
                    // click handler returns without waiting for it.
                    scope.launch {
                        val offlineTask = downloadManager.getTaskByVideoIdAndEpisode(record.videoId, record.episode)
                        // If no task exists for this episode, the click does nothing.
                        if (offlineTask != null) {
                            onOfflinePlayClick(offlineTask.id)
                        }
                    }
                } else {
                    // Any other status, including no entry for this episode, shows the message.
                    showMessageState.value = "该资源暂未下载"
                }
            },
        )
        // Fires only for the last filtered index, for example index 19 of 20, and only while more
        // pages exist and no load is running.
        if (index == filteredRecords.size - 1 && hasMoreState.value && !isLoadingState.value) {
            // Keyed on Unit, the effect starts once when this item enters composition and is not
            // restarted while it stays composed.
            LaunchedEffect(Unit) {
                // Each state is passed as a getter and setter pair, so loadRecords can read the
                // current page, the records and the loading flag and write its results back;
                // refresh is false here.
                loadRecords(
            coroutineScope = scope,
            isLoading = { isLoadingState.value },
            onLoadingChange = { isLoadingState.value = it },
            hasMore = { hasMoreState.value },
            onHasMoreChange = { hasMoreState.value = it },
            token = token,
            onError = { errorMessageState.value = it },
            currentPage = { currentPageState.intValue },
            onPageChange = { currentPageState.intValue = it },
            records = { recordsState.value },
            onRecordsChange = { recordsState.value = it },
            downloadManager = downloadManager,
            onDownloadStatusChange = { downloadStatusMapState.value = it },
            refresh = false
        )
            }
        }
    }
}
