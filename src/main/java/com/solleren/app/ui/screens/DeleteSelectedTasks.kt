/*
 * Deletes each given task id through DownloadManager, then clears the selection and leaves
 * multi-select mode.
 */
package com.solleren.app.ui.screens

import com.solleren.app.services.DownloadManager

// === 删除选中的任务辅助函数 ===
suspend fun deleteSelectedTasks(
    idsToDelete: List<Int>,
    onSelectionChanged: (Set<Int>) -> Unit,
    onExitMultiSelectMode: () -> Unit,
    downloadManager: DownloadManager
) {
    try {
        android.util.Log.d("DownloadListScreen", "开始删除 ${idsToDelete.size} 个任务")
        
        // 使用DownloadManager的deleteTask方法逐个删除，单个失败不影响其余任务
        for (taskId in idsToDelete) {
            // A failing id is logged and skipped, so the loop carries on with the rest.
            try {
                downloadManager.deleteTask(taskId)
                android.util.Log.d("DownloadListScreen", "删除任务成功: $taskId")
            } catch (e: Exception) {
                android.util.Log.e("DownloadListScreen", "删除任务失败: $taskId", e)
            }
        }
        
        // Reached even when some deletions failed, because those failures are caught inside the
        // loop; an empty id list only clears the selection and exits.
        onSelectionChanged(emptySet())
        onExitMultiSelectMode()
    } catch (e: Exception) {
        android.util.Log.e("DownloadListScreen", "删除任务异常", e)
    }
}
