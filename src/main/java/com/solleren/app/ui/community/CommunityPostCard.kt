/*
 * Draws the list card for one community post and the text tab used in the community tab row. Both
 * are stateless: they render the fields or flags passed in and report taps through onClick.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.CommunityPostItem

/** One post of the community list: title, first image, author, board, time and counts; a tap runs onClick. */
@Composable
internal fun CommunityPostCard(post: CommunityPostItem, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded card area responds to taps.
    Column(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        // Only the exact lowercase permission "coin" gets the prefix. For example, coinAmount 5
        // and title A show as [5金币] A; any other permission shows the plain title.
        Text(
            if (post.permission == "coin") "[${post.coinAmount}金币] ${post.title}" else post.title,
            color = Color.White,
            fontSize = 15.sp
        )
        // Only the first image is shown, cropped to 160dp height, and a post with no images shows
        // none.
        post.images.firstOrNull()?.let { url ->
            AsyncImage(
                model = url,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.padding(top = 6.dp).fillMaxWidth().height(160.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF1F2933))
            )
        }
        // The time comes from timeLabel, then createdAt, then an empty string.
        Text(
            "${post.authorDisplay} · ${post.categoryTitle} · ${post.timeLabel ?: post.createdAt.orEmpty()}",
            color = Color(0xFF9CA3AF),
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp)
        )
        Text("浏览 ${post.views} · 点赞 ${post.likes} · 评论 ${post.commentCount}", color = Color(0xFF6B7280), fontSize = 12.sp)
    }
}

/** One tab of the community tab row; the selected tab is white and bold. */
@Composable
internal fun CommunityTab(label: String, selected: Boolean, onClick: () -> Unit) {
    // Size and weight change with selection, so selecting a tab changes its text width.
    Text(
        label,
        color = if (selected) Color.White else Color(0xFF9CA3AF),
        fontSize = if (selected) 16.sp else 14.sp,
        fontWeight = if (selected) androidx.compose.ui.text.font.FontWeight.Bold else androidx.compose.ui.text.font.FontWeight.Normal,
        modifier = Modifier.clickable(onClick = onClick).padding(vertical = 6.dp)
    )
}
