package com.solleren.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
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
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.ui.screens.isExpired

/**
 * One unlock-for-download record: cover, title, episode, coins and expiry, its local download
 * state, a checkbox in multi-select mode and a "离线播放" button.
 */
@Composable
fun UnlockRecordCard(
    record: UnlockRecord,
    isDark: Boolean,
    isMultiSelectMode: Boolean,
    isSelected: Boolean,
    downloadStatus: DownloadStatus?,
    onClick: () -> Unit,
    onOfflinePlayClick: () -> Unit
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
            model = record.coverUrl,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.size(width = 96.dp, height = 60.dp).clip(RoundedCornerShape(6.dp))
        )
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(record.videoTitle, color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("第${record.episode}集 · ${record.coinAmount}金币", color = subColor, fontSize = 12.sp)
            Text(
                if (record.isExpired()) "已过期" else "有效期至 ${record.expireAt}",
                color = if (record.isExpired()) Color(0xFFFF6B6B) else subColor,
                fontSize = 12.sp
            )
            val statusText = when (downloadStatus) {
                DownloadStatus.COMPLETED -> "已下载"
                DownloadStatus.DOWNLOADING -> "下载中"
                DownloadStatus.PENDING -> "等待中"
                DownloadStatus.PAUSED -> "已暂停"
                DownloadStatus.FAILED -> "下载失败"
                DownloadStatus.CANCELLED, null -> "未下载"
            }
            Text(statusText, color = subColor, fontSize = 12.sp)
        }
        if (!isMultiSelectMode) {
            TextButton(onClick = onOfflinePlayClick) {
                Text("离线播放", color = Color(0xFFFF4B8C), fontSize = 13.sp)
            }
        }
    }
}
