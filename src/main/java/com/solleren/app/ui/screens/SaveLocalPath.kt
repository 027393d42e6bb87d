/*
 * Stores the m3u8 file's absolute path as the local path of the task with that id; a failed update
 * is logged, not rethrown, so the caller carries on.
 */
package com.solleren.app.ui.screens

import android.util.Log
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager
import java.io.File

private suspend fun saveLocalPath(downloadManager: DownloadManager, task: DownloadTask, m3u8File: File) {
    try {
        downloadManager.updateTaskLocalPath(task.id, m3u8File.absolutePath)
        Log.d("OfflinePlayScreen", "已更新任务 ${task.id} 的 localPath")
    } catch (e: Exception) {
        Log.e("OfflinePlayScreen", "更新 localPath 失败", e)
    }
}
