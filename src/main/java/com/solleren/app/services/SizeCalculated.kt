/*
 * Returns a suspend callback that receives a task's measured total size and returns true only when
 * a pending pause was found and applied; in both branches it then calls checkAndStartPendingTasks.
 */
package com.solleren.app.services

import android.util.Log
import com.solleren.app.data.model.DownloadStatus

internal fun DownloadManager.onSizeCalculated(taskId: Int): suspend (Long) -> Boolean {
    return { totalBytes ->
        if (hasPendingPause(taskId)) {
            Log.d("DownloadManager", "降级下载-大小计算完成,检测到待暂停标志,更新状态 - taskId: $taskId, totalBytes: $totalBytes")
            val currentTask = taskDao.getTaskById(taskId)
            if (currentTask != null) {
                taskDao.updateTask(
                    currentTask.copy(
                        status = DownloadStatus.PAUSED,
                        totalBytes = totalBytes,
                        updatedAt = System.currentTimeMillis()
                    )
                )
            }
            // Runs even when the task row is missing, so a stale pause flag is not left behind.
            clearPendingPause(taskId)
            checkAndStartPendingTasks()
            true
        } else {
            Log.d("DownloadManager", "降级下载-大小计算完成,检查是否有等待任务 - taskId: $taskId, totalBytes: $totalBytes")
            checkAndStartPendingTasks()
            false
        }
    }
}
