/*
 * Turns downloader progress calls into task row updates: each call launches a coroutine that skips
 * paused tasks, computes progress and a smoothed byte rate, and saves them. Time, byte and speed
 * state lives in caller-supplied Ref holders, so it persists across calls.
 */
package com.solleren.app.services

import android.util.Log
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.jvm.internal.Ref

class HlsProgressCallback(
    private val manager: DownloadManager,
    private val taskId: Int,
    private val lastUpdateTime: Ref.LongRef,
    private val lastDownloadedBytes: Ref.LongRef,
    private val smoothedSpeed: Ref.LongRef,
    private val speedSmoothingFactor: Ref.FloatRef,
    private val task: DownloadTask
) : (Long, Long) -> Unit {
    /**
     * Serializes this instance's coroutines over the shared Ref values.
     */
    private val mutex = Mutex()

    override fun invoke(downloadedSize: Long, totalSize: Long) {
        // Captured before the launch, so a coroutine that runs after a newer one is dropped at the
        // time check below.
        val currentTime = System.currentTimeMillis()
        // 在协程中查询数据库，检查任务状态
        manager.scope.launch { mutex.withLock {
            val currentTask = manager.taskDao.getTaskById(taskId)
            if (currentTask?.status == DownloadStatus.PAUSED) {
                Log.d("DownloadManager", "任务已暂停，停止更新进度 - taskId: $taskId")
                return@launch
            }

            if (currentTime < lastUpdateTime.element) return@launch
            val progress = if (totalSize > 0) downloadedSize.toFloat() / totalSize else 0f

            // 计算瞬时速度
            val timeDiff = currentTime - lastUpdateTime.element
            val bytesDiff = downloadedSize - lastDownloadedBytes.element
            // Bytes per second: for example, 500,000 more bytes over 250 ms gives 2,000,000, and
            // zero elapsed time gives 0.
            val instantSpeed = if (timeDiff > 0) (bytesDiff * 1000 / timeDiff) else 0L

            // 使用指数移动平均平滑速度
            val newSpeed = if (smoothedSpeed.element == 0L) instantSpeed else {
                ((smoothedSpeed.element * (1 - speedSmoothingFactor.element)) +
                        (instantSpeed * speedSmoothingFactor.element)).toLong()
            }
            // The first sample seeds the average; after that, a smoothed speed of 1000, an instant
            // speed of 2000 and a factor of 0.3 give 1300.
            smoothedSpeed.element = newSpeed
            lastUpdateTime.element = currentTime
            lastDownloadedBytes.element = downloadedSize

            Log.d("DownloadManager", "HLS 下载进度 - 已下载: $downloadedSize, 总大小: $totalSize, 瞬时速度: $instantSpeed, 平滑速度: $newSpeed")

            // Fields other than these come from the task given at construction, not from the row
            // just read.
            val updatedTask = task.copy(
                status = DownloadStatus.DOWNLOADING,
                progress = progress,
                downloadedBytes = downloadedSize,
                totalBytes = totalSize,
                speed = newSpeed,
                updatedAt = currentTime
            )
            manager.taskDao.updateTask(updatedTask)
        } }
    }
}
