/*
 * Rebuilds the per-video download status shown for unlock records each time the task flow emits a
 * list. For each record it takes the first emitted task with the same videoId. Failing that, it
 * asks DownloadManager whether the video is downloaded and records COMPLETED or null. The finished
 * map replaces recentUnlockDownloadStatus in a single assignment.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.flow.FlowCollector

/**
 * 解锁记录的下载状态收集器
 *
 * 收集逻辑：
 * - 优先使用任务列表中同一视频的任务状态
 * - 列表中没有对应任务时，按是否已下载标记为 COMPLETED 或无状态
 */
internal class UnlockStatusCollector(
    private val downloadManager: DownloadManager,
    private val recentUnlockRecords: MutableState<List<UnlockRecord>>,
    private val recentUnlockDownloadStatus: MutableState<Map<Int, DownloadStatus?>>
) : FlowCollector<List<DownloadTask>> {
    
    override suspend fun emit(loadingTasks: List<DownloadTask>) {
        val statusMap = mutableMapOf<Int, DownloadStatus?>()
        
        // 检查每个解锁记录对应的下载状态
        recentUnlockRecords.value.forEach { record ->
            val task = loadingTasks.find { it.videoId == record.videoId }
            // For example, records for videos 7 and 9 with only a PAUSED task for 7 yield {7:
            // PAUSED, 9: COMPLETED or null}.
            if (task != null) {
                // 找到对应的任务，直接使用其状态
                statusMap[record.videoId] = task.status
            } else {
                // 任务不在 loadingTasks 中
                // 检查是否已下载（完成状态）
                val isDownloaded = downloadManager.isVideoDownloaded(record.videoId)
                statusMap[record.videoId] = if (isDownloaded) DownloadStatus.COMPLETED else null
            }
        }
        recentUnlockDownloadStatus.value = statusMap
    }
}
