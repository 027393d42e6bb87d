/*
 * Renders one download task as a CoverCardRow. It derives a progress bar, a one-line status text
 * and at most one action button from task.status. The status text uses the formatted speed and
 * remaining-time strings the caller passes in. In multi-select mode the action button is hidden,
 * so only selection is possible.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask

/**
 * One download task: cover, title, progress, speed and remaining time, with the button its
 * status allows (pause while downloading or waiting, resume when paused, retry when failed).
 */
@Composable
fun DownloadTaskCard(
    task: DownloadTask,
    isDark: Boolean,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    speedText: String?,
    remainingTimeText: String?,
    onClick: () -> Unit,
    onResumeClick: () -> Unit,
    onPauseClick: () -> Unit,
    onRetryClick: () -> Unit
) {
    val textColor = if (isDark) Color.White else Color.Black
    val subColor = if (isDark) Color(0xFFB0B0B0) else Color(0xFF666666)
    CoverCardRow(task.coverUrl, isDark, isMultiSelectMode, isSelected, onClick) {
        // weight(1f) lets this column fill the space between the cover and the trailing button, so
        // long titles ellipsize instead of pushing the button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(task.videoTitle, color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(4.dp))
            // Completed tasks show no bar. Every other status, including failed and cancelled,
            // shows the bar at task.progress.
            if (task.status != DownloadStatus.COMPLETED) {
                LinearProgressIndicator(
                    progress = { task.progress },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFF4B8C)
                )
                Spacer(modifier = Modifier.height(4.dp))
            }
            // This is a when used as a value over the enum with no else, so adding a
            // DownloadStatus value will not compile until it gets a text here.
            val statusText = when (task.status) {
                DownloadStatus.PENDING -> "等待中"
                // Null parts are dropped and the rest joined by two spaces. Speed "1.2 MB/s" with
                // no remaining time gives just "1.2 MB/s", and both null falls back to 下载中.
                DownloadStatus.DOWNLOADING -> listOfNotNull(speedText, remainingTimeText).joinToString("  ").ifEmpty { "下载中" }
                // The progress fraction is shown as a percentage truncated by toInt. For example,
                // 0.456 shows 已暂停 45%.
                DownloadStatus.PAUSED -> "已暂停 ${(task.progress * 100).toInt()}%"
                DownloadStatus.COMPLETED -> "已完成"
                // A failed task shows its own errorMessage when present, otherwise the generic
                // text.
                DownloadStatus.FAILED -> task.errorMessage ?: "下载失败"
                DownloadStatus.CANCELLED -> "已取消"
            }
            Text(statusText, color = subColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (!isMultiSelectMode) {
            // Pending tasks get the same pause button as running ones. Completed and cancelled
            // tasks fall to else and get no button.
            when (task.status) {
                DownloadStatus.DOWNLOADING, DownloadStatus.PENDING ->
                    TextButton(onClick = onPauseClick) { Text("暂停", fontSize = 13.sp) }
                DownloadStatus.PAUSED ->
                    TextButton(onClick = onResumeClick) { Text("继续", fontSize = 13.sp) }
                DownloadStatus.FAILED ->
                    TextButton(onClick = onRetryClick) { Text("重试", fontSize = 13.sp) }
                else -> {}
            }
        }
    }
}
