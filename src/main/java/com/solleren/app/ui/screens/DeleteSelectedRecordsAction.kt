/*
 * Deletes a chosen set of unlock records through the download API, reloads the record list, and
 * then leaves multi-select mode. The class takes the screen's Compose state holders and callbacks,
 * and the suspend run method must be called from a coroutine. Loading, paging, error, record and
 * download-status state are all written through the lambdas passed to loadRecords.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solleren.app.data.api.DownloadApiService
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

internal class DeleteSelectedRecordsAction(
    private val token: String?,
    private val idsToDelete: List<Int>,
    private val onSelectionChanged: (Set<Int>) -> Unit,
    private val onExitMultiSelectMode: () -> Unit,
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val hasMore: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val currentPage: MutableIntState,
    private val records: MutableState<List<UnlockRecord>>,
    private val downloadManager: DownloadManager,
    private val downloadStatusMap: MutableState<Map<Pair<Int, Int>, DownloadStatus>>
) {
    suspend fun run() {
        // With a null or empty token, nothing is deleted or reloaded, and the selection and
        // multi-select mode stay as they are.
        if (token.isNullOrEmpty()) return
        // Results of the individual deletions are ignored; the list is reloaded afterwards
        idsToDelete.forEach { id ->
            DownloadApiService.deleteUnlockRecord(id, token)
        }
        // Each state holder is passed as a getter and setter pair, with refresh set to true.
        loadRecords(
            coroutineScope = scope,
            isLoading = { isLoading.value },
            onLoadingChange = { isLoading.value = it },
            hasMore = { hasMore.value },
            onHasMoreChange = { hasMore.value = it },
            token = token,
            onError = { errorMessage.value = it },
            currentPage = { currentPage.intValue },
            onPageChange = { currentPage.intValue = it },
            records = { records.value },
            onRecordsChange = { records.value = it },
            downloadManager = downloadManager,
            onDownloadStatusChange = { downloadStatusMap.value = it },
            refresh = true
        )
        // The selection is cleared only after the reload call has returned.
        onSelectionChanged(emptySet())
        onExitMultiSelectMode()
    }
}
