/*
 * Renders the rows of an offline playlist inside a lazy list. PlaylistItemContent is passed to the
 * list as the item content for each index. It takes the task at that index and marks it current
 * when its id equals currentTaskId. It then hands the task to OfflineVideoItem, which puts a
 * PlaylistCoverImage cover beside the title and the episode label and sends taps to onPlayVideo.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.solleren.app.data.model.DownloadTask
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage

/**
 * Holds the list data and the callback, so one instance can act as the lazy list's item content;
 * index must lie within items, or the lookup throws.
 */
internal class PlaylistItemContent(
    private val items: List<DownloadTask>,
    private val currentTaskId: Int,
    private val isDark: Boolean,
    private val onPlayVideo: (DownloadTask) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        with(itemScope) {
            val task = items[index]
            val isCurrent = task.id == currentTaskId
            // Keyed on the callback and the task, so recompositions pass the same click lambda to
            // the row until one of them changes.
            val onClick = remember(onPlayVideo, task) {
                { onPlayVideo(task) }
            }

            OfflineVideoItem(
                task,
                isCurrent,
                isDark,
                onClick,
            )
        }
    }
}

/** One downloaded video in the offline playlist: cover, title and episode; the current one is highlighted. */
@Composable
private fun OfflineVideoItem(
    task: DownloadTask,
    isCurrent: Boolean,
    isDark: Boolean,
    onClick: () -> Unit,
) {
    val textColor = if (isDark) Color.White else Color.Black
    // The background comes before clickable and padding, so both the highlight and the tap area
    // cover the whole padded row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isCurrent) Color(0xFFF472B6).copy(alpha = 0.12f) else Color.Transparent)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        PlaylistCoverImage(task.coverUrl, isDark)
        Spacer(Modifier.width(10.dp))
        // Weight 1 gives the text whatever width is left after the 112dp cover and the 10dp gap,
        // so titles wrap to two lines and then ellipsize.
        Column(Modifier.weight(1f)) {
            Text(
                task.videoTitle,
                color = if (isCurrent) Color(0xFFF472B6) else textColor,
                fontSize = 14.sp,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            Text("第${task.episode}集", color = textColor.copy(alpha = 0.5f), fontSize = 12.sp)
        }
    }
}

/** Cover of a playlist row: 112dp wide at 16:10, rounded, on a grey ground until it loads. */
@Composable
internal fun PlaylistCoverImage(coverUrl: String?, isDark: Boolean) {
    // A width of 112dp at 16:10 gives a box 70dp tall (112 / 1.6); clip comes before background,
    // so the grey ground also gets the rounded corners.
    AsyncImage(
        model = coverUrl,
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = Modifier
            .width(112.dp)
            .aspectRatio(16f / 10f)
            .clip(RoundedCornerShape(6.dp))
            .background(if (isDark) Color(0xFF1A1A1A) else Color(0xFFE0E0E0))
    )
}
