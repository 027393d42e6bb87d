/*
 * Renders one unlock record as a CoverCardRow. It shows title, episode and coin cost, an expiry
 * line that turns red once isExpired() holds, and a status line mapped from the optional local
 * DownloadStatus. The offline-play button is hidden in multi-select mode, where taps only select.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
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
    CoverCardRow(record.coverUrl, isDark, isMultiSelectMode, isSelected, onClick) {
        // weight(1f) gives the text column the width between the cover and the trailing button.
        Column(modifier = Modifier.weight(1f)) {
            Text(record.videoTitle, color = textColor, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Episode and coin amount are printed raw inside fixed Chinese wording, for example
            // 第3集 · 20金币.
            Text("第${record.episode}集 · ${record.coinAmount}金币", color = subColor, fontSize = 12.sp)
            // isExpired() decides both the text and its colour. An expired record shows 已过期 in
            // red; otherwise the raw expireAt string is shown.
            Text(
                if (record.isExpired()) "已过期" else "有效期至 ${record.expireAt}",
                color = if (record.isExpired()) Color(0xFFFF6B6B) else subColor,
                fontSize = 12.sp
            )
            // A null status means no local download exists, and it shares the 未下载 text with
            // cancelled. This when has no else, so a new enum value must be added here.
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
        // The offline-play button is always shown outside multi-select mode, whatever the download
        // status.
        if (!isMultiSelectMode) {
            TextButton(onClick = onOfflinePlayClick) {
                Text("离线播放", color = Color(0xFFFF4B8C), fontSize = 13.sp)
            }
        }
    }
}
