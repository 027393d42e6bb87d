/*
 * Asks the download manager for its tasks in COMPLETED status and returns that list as given.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager

private suspend fun loadCompletedTasks(downloadManager: DownloadManager): List<DownloadTask> =
    downloadManager.getTasksByStatus(DownloadStatus.COMPLETED)
