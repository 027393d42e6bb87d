/*
 * Draws one row of a lazy download list from a task index. It reads the task, logs its fields,
 * works out speed and remaining-time texts, and passes them with click handlers to
 * DownloadTaskCard. Both texts exist only while the task is DOWNLOADING with a positive speed, and
 * the time also needs a known total size. The caller owns the selection: a click in multi-select
 * mode builds a new id set and reports it through onSelectionChanged. Resume, retry and pause go
 * straight to DownloadManager, and the two private helpers format with Locale.US so the decimal
 * point stays a dot.
 */
package com.solleren.app.ui.screens

import android.util.Log
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.components.DownloadTaskCard
import java.util.Locale

/**
 * Every field is fixed when the row is built, so selectedTaskIds is a snapshot; the next selection
 * is computed from it, not changed in place.
 */
class DownloadTaskRow(
    private val items: List<DownloadTask>,
    private val isDark: Boolean,
    private val isMultiSelectMode: Boolean,
    private val selectedTaskIds: Set<Int>,
    private val onSelectionChanged: Function1<Set<Int>, Unit>,
    private val onOfflinePlayClick: Function1<Int, Unit>,
    private val downloadManager: DownloadManager
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
            // The index must be inside items, and an index outside the list throws.
            val task = items[index]
                            
                            // 调试日志
                            Log.d("DownloadListScreen", """
                                渲染任务卡片:
                                - ID: ${task.id}
                                - 状态: ${task.status}
                                - 速度: ${task.speed} bytes/s
                                - 已下载: ${task.downloadedBytes}
                                - 总大小: ${task.totalBytes}
                            """.trimIndent())
                            
                            // Formatted on every render, so a changed task.speed is shown.
                            val speedText = if (task.status == DownloadStatus.DOWNLOADING && task.speed > 0) {
                                formatSpeed(task.speed)
                            } else null
                            
                            // The speed > 0 check also keeps the division below from dividing by
                            // zero.
                            val remainingTime = if (task.status == DownloadStatus.DOWNLOADING && task.speed > 0) {
                                run {
                                    // With an unknown total (zero or less), no time is shown.
                                    if (task.totalBytes > 0) {
                                        val remainingBytes = task.totalBytes - task.downloadedBytes
                                        // Integer division rounds down. 10,485,760 bytes left at
                                        // 1,048,576 bytes/s gives 10 seconds, shown as "剩余 00:10",
                                        // and 1,500,000 bytes left at 1,000,000 bytes/s gives 1.
                                        val remainingSeconds = remainingBytes / task.speed
                                        // Recalculated on every render so the countdown follows
                                        // the progress.
                                        formatTime(remainingSeconds)
                                    } else {
                                        null
                                    }
                                }
                            } else null
                            
                            Log.d("DownloadListScreen", "显示文本 - 速度: $speedText, 时间: $remainingTime")
                            
                            // Outside multi-select mode, a click only does something for COMPLETED
                            // tasks. Retry and resume both restart the task through startDownload.
                            DownloadTaskCard(
                                task = task,
                                isDark = isDark,
                                isMultiSelectMode = isMultiSelectMode,
                                isSelected = selectedTaskIds.contains(task.id),
                                speedText = speedText,
                                remainingTimeText = remainingTime,
                                onClick = {
                                    if (isMultiSelectMode) {
                                        // Clicking a selected task removes its id and clicking an
                                        // unselected one adds it, and both cases produce a new
                                        // set.
                                        val newSelection = if (selectedTaskIds.contains(task.id)) {
                                            selectedTaskIds - task.id
                                        } else {
                                            selectedTaskIds + task.id
                                        }
                                        Log.d("DownloadListScreen", "任务 ${task.id} 点击，当前选中: $selectedTaskIds, 新选中: $newSelection")
                                        onSelectionChanged(newSelection)
                                    } else if (task.status == DownloadStatus.COMPLETED) {
                                        // 离线播放点击
                                        onOfflinePlayClick(task.id)
                                    }
                                },
                                onResumeClick = {
                                    Log.d("DownloadListScreen", "点击继续按钮 - 任务ID: ${task.id}, 当前状态: ${task.status}")
                                    downloadManager.startDownload(task.id)
                                },
                                onPauseClick = {
                                    Log.d("DownloadListScreen", "点击暂停按钮 - 任务ID: ${task.id}, 当前状态: ${task.status}")
                                    downloadManager.pauseDownload(task.id)
                                },
                                onRetryClick = { downloadManager.startDownload(task.id) }
                            )
                        }
}

/** Bytes per second as "1.50 MB/s", "12.3 KB/s" or "512 B/s" (same scale as the update download). */
private fun formatSpeed(bytesPerSecond: Long): String = when {
    // The thresholds use powers of 1024. 1,572,864 B/s gives "1.50 MB/s", 12,595 B/s gives "12.3
    // KB/s", and anything below 1024 is shown as the raw number.
    bytesPerSecond >= 1024 * 1024 -> String.format(Locale.US, "%.2f MB/s", bytesPerSecond / (1024.0 * 1024))
    bytesPerSecond >= 1024 -> String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024.0)
    else -> "$bytesPerSecond B/s"
}

/** Remaining seconds as "剩余 h:mm:ss" or "剩余 mm:ss". */
private fun formatTime(seconds: Long): String {
    // For 3,725 seconds, h is 1, m is 2 and s is 5, which gives "剩余 1:02:05". Hours have no upper
    // limit.
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    val s = seconds % 60
    // Under an hour the hour field is dropped, so 125 seconds shows as "剩余 02:05".
    return if (h > 0) String.format(Locale.US, "剩余 %d:%02d:%02d", h, m, s)
    else String.format(Locale.US, "剩余 %02d:%02d", m, s)
}
