/*
 * Runs once size calculation finishes: if a pause was requested meanwhile, it marks the task
 * paused with its computed total size and clears the request. Either way, it asks the manager to
 * start waiting tasks.
 */
package com.solleren.app.services

import android.util.Log
import com.solleren.app.data.model.DownloadStatus

class PendingPauseHandler(
    private val manager: DownloadManager,
    private val taskId: Int
) {
    suspend operator fun invoke(totalBytes: Long): Boolean {
        return if (manager.hasPendingPause(taskId)) {
            Log.d("DownloadManager", "大小计算完成,检测到待暂停标志,更新状态 - taskId: $taskId, totalBytes: $totalBytes")
            val currentTask = manager.taskDao.getTaskById(taskId)
            if (currentTask != null) {
                val updatedTask = currentTask.copy(
                    status = DownloadStatus.PAUSED,
                    totalBytes = totalBytes,
                    updatedAt = System.currentTimeMillis()
                )
                manager.taskDao.updateTask(updatedTask)
            }
            // Cleared even when no task row was found, so the call still returns true.
            manager.clearPendingPause(taskId)
            manager.checkAndStartPendingTasks()
            true
        } else {
            Log.d("DownloadManager", "大小计算完成,检查是否有等待任务 - taskId: $taskId, totalBytes: $totalBytes")
            manager.checkAndStartPendingTasks()
            false
        }
    }
}
