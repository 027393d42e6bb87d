/*
 * Toggles all downloads at once, based on the list held in tasksState. If any task is PAUSED,
 * every paused task is started; otherwise every DOWNLOADING or PENDING task is paused. The choice
 * depends on the task statuses at the moment of the call, and DownloadManager does the actual
 * starting and pausing.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

internal class PauseOrResumeAllTasks(
    private val tasksState: MutableState<List<DownloadTask>>,
    private val downloadManager: DownloadManager
) : suspend (CoroutineScope) -> Unit {
    /**
     * Paused tasks take priority: with one paused task and three downloading, this resumes the
     * paused one and pauses nothing. An empty list falls into the pause branch and does nothing.
     */
    override suspend fun invoke(scope: CoroutineScope) { val hasPaused = tasksState.value.any { it.status == DownloadStatus.PAUSED }
                                    Log.d("DownloadListScreen", "全部暂停/开始 - 有暂停任务: $hasPaused")
                                    if (hasPaused) {
                                        // 全部开始
                                        Log.d("DownloadListScreen", "执行全部开始")
                                        tasksState.value.forEach { task ->
                                            if (task.status == DownloadStatus.PAUSED) {
                                                Log.d("DownloadListScreen", "开始任务: ${task.id}")
                                                downloadManager.startDownload(task.id)
                                            }
                                        }
                                    } else {
                                        // 全部暂停
                                        Log.d("DownloadListScreen", "执行全部暂停")
                                        // Tasks in any other status, such as COMPLETED, are left
                                        // alone in both branches.
                                        tasksState.value.forEach { task ->
                                            if (task.status == DownloadStatus.DOWNLOADING || 
                                                task.status == DownloadStatus.PENDING) {
                                                Log.d("DownloadListScreen", "暂停任务: ${task.id}")
                                                downloadManager.pauseDownload(task.id)
                                            }
                                        }
                                    } }
}
