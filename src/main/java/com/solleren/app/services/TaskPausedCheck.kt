/*
 * Returns a blocking check that is true only when the task's stored status is PAUSED; a missing
 * task gives false.
 */
package com.solleren.app.services

import com.solleren.app.data.model.DownloadStatus
import kotlinx.coroutines.runBlocking

internal fun DownloadManager.taskPausedCheck(taskId: Int): () -> Boolean {
    return {
        // 使用runBlocking来检查任务状态，因为这是一个同步调用
        runBlocking {
            val task = taskDao.getTaskById(taskId)
            task?.status == DownloadStatus.PAUSED
        }
    }
}
