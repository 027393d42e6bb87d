package com.solleren.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.model.Video
import com.solleren.app.ui.components.TitleMarquee
import com.solleren.app.ui.components.VideoGrid

// Titled video section with an optional marquee, an optional refresh control and the video grid.
@Composable
private fun VideoSection(
    title: String,
    marqueeText: String = "",
    videos: List<Video>,
    isVip: Boolean,
    isLoading: Boolean,
    skeletonCount: Int,
    isDark: Boolean,
    showRefresh: Boolean,
    onRefresh: () -> Unit,
    onVideoClick: (Int) -> Unit,
    vipName: String = "VIP",
    svipName: String = "SVIP"
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = title,
                style = TextStyle(
                    color = if (isDark) Color(0xFFE5E7EB) else Color.Black.copy(alpha = 0.87f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            // Blank or whitespace-only text, including the default, shows no marquee.
            if (marqueeText.isNotBlank()) {
                TitleMarquee(marqueeText)
            }
            if (showRefresh) {
                val interaction = remember { MutableInteractionSource() }
                // Disabled while loading so repeated taps cannot start overlapping refreshes; the
                // 0.38 alpha dims it to match, and indication = null suppresses the ripple.
                Text(
                    text = "换一换",
                    modifier = Modifier.clickable(
                        interactionSource = interaction,
                        indication = null,
                        enabled = !isLoading,
                        onClick = { onRefresh() }
                    ),
                    style = TextStyle(
                        color = if (isLoading) {
                            (if (isDark) Color.White else Color.Black).copy(alpha = 0.38f)
                        } else {
                            if (isDark) Color.White else Color.Black.copy(alpha = 0.87f)
                        },
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Re-key the grid whenever the set of video ids changes
        val videosKey = videos.map { it.id }.joinToString()
        // Keying on the joined ids discards the grid's remembered state whenever the id list
        // changes, so [3, 7] becomes "3, 7" and [7, 3] gives a different key; refreshed data with
        // identical ids in the same order keeps the state.
        key(videosKey) {
            // Skeletons only when loading with nothing to show; a refresh over existing videos
            // keeps them visible.
            VideoGrid(
                videos = videos,
                isVip = isVip,
                isLoading = isLoading && videos.isEmpty(),
                skeletonCount = skeletonCount,
                onVideoClick = onVideoClick,
                vipName = vipName,
                svipName = svipName
            )
        }
    }
}
