package com.solleren.app.services

import android.util.Log
import androidx.room.withTransaction
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Each callback launches its own coroutine on scope; the write is skipped when a newer one already
 * stored more bytes.
 */
internal fun DownloadManager.progressCallback(
    taskId: Int,
    lastUpdateTime: Ref.LongRef,
    lastDownloadedBytes: Ref.LongRef,
    smoothedSpeed: Ref.LongRef,
    speedSmoothingFactor: Ref.FloatRef,
    task: DownloadTask
): (Long, Long) -> Unit = { downloadedBytes: Long, totalBytes: Long ->
    scope.launch {
        updateDownloadProgress(
            taskId,
            downloadedBytes,
            totalBytes,
            lastUpdateTime,
            lastDownloadedBytes,
            smoothedSpeed,
            speedSmoothingFactor,
            task
        )
    }
}

/**
 * 更新下载进度到数据库
 */
private suspend fun DownloadManager.updateDownloadProgress(
    taskId: Int,
    downloadedBytes: Long,
    totalBytes: Long,
    lastUpdateTime: Ref.LongRef,
    lastDownloadedBytes: Ref.LongRef,
    smoothedSpeed: Ref.LongRef,
    speedSmoothingFactor: Ref.FloatRef,
    task: DownloadTask
) = database.withTransaction {
    // 检查当前任务状态，如果已经暂停则不更新进度
    val currentTaskState = taskDao.getTaskById(taskId)
    // A pause already stored wins; without this return, the write below would set the status back
    // to DOWNLOADING. The transaction keeps a pause from landing between this check and the write.
    if (currentTaskState?.status == DownloadStatus.PAUSED) {
        Log.d("DownloadManager", "任务已暂停，停止更新进度 - taskId: $taskId")
        return@withTransaction
    }
    // A callback that finishes after a newer one does not write its older progress over it.
    if (currentTaskState != null && currentTaskState.downloadedBytes > downloadedBytes) return@withTransaction

    val progress = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f

    val (now, speed) = synchronized(smoothedSpeed) {
        val sampleTime = System.currentTimeMillis()
        // 按时间间隔计算瞬时速度，再做指数平滑
        val elapsed = sampleTime - lastUpdateTime.element
        val bytesDelta = downloadedBytes - lastDownloadedBytes.element
        // Bytes per second, e.g. 512000 bytes over 500 ms gives 1024000.
        val instantSpeed = if (elapsed > 0) bytesDelta * 1000 / elapsed else 0L
        // Zero means no earlier sample, so the first reading is used as is; with factor 0.3, 1000 then
        // 2000 gives 1300.
        smoothedSpeed.element = if (smoothedSpeed.element != 0L) {
            (smoothedSpeed.element * (1 - speedSmoothingFactor.element) +
                instantSpeed * speedSmoothingFactor.element).toLong()
        } else {
            instantSpeed
        }

        lastUpdateTime.element = sampleTime
        lastDownloadedBytes.element = downloadedBytes
        sampleTime to smoothedSpeed.element
    }

    taskDao.updateTask(
        task.copy(
            status = DownloadStatus.DOWNLOADING,
            progress = progress,
            downloadedBytes = downloadedBytes,
            totalBytes = totalBytes,
            speed = speed,
            updatedAt = now
        )
    )
}
