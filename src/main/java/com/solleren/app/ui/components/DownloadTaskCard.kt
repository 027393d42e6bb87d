package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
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
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (isDark) Color(0xFF2A2A2A) else Color(0xFFF5F5F5))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isMultiSelectMode) {
            Checkbox(checked = isSelected, onCheckedChange = { onClick() })
        }
        AsyncImage(
            model = task.coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 96.dp, height = 60.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(task.videoTitle, color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(4.dp))
            if (task.status != DownloadStatus.COMPLETED) {
                LinearProgressIndicator(
                    progress = { task.progress },
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFFFF4B8C)
                )
                Spacer(modifier = Modifier.height(4.dp))
            }
            val statusText = when (task.status) {
                DownloadStatus.PENDING -> "等待中"
                DownloadStatus.DOWNLOADING -> listOfNotNull(speedText, remainingTimeText).joinToString("  ").ifEmpty { "下载中" }
                DownloadStatus.PAUSED -> "已暂停 ${(task.progress * 100).toInt()}%"
                DownloadStatus.COMPLETED -> "已完成"
                DownloadStatus.FAILED -> task.errorMessage ?: "下载失败"
                DownloadStatus.CANCELLED -> "已取消"
            }
            Text(statusText, color = subColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        if (!isMultiSelectMode) {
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
