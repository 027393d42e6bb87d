/*
 * Blocks the calling thread on a database read and reports whether the task is paused; a missing
 * row reports false.
 */
package com.solleren.app.services

import com.solleren.app.data.model.DownloadStatus
import kotlinx.coroutines.runBlocking

class IsTaskPaused(
    private val manager: DownloadManager,
    private val taskId: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        return runBlocking {
            val task = manager.taskDao.getTaskById(taskId)
            task?.status == DownloadStatus.PAUSED
        }
    }
}
