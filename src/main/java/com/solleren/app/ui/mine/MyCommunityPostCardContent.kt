/*
 * Shows one of the signed-in user's community posts as a row, with the title and a meta line on
 * the left and an edit button on the right. A tap on the row goes to openCommunityDetail, and a
 * tap on the button goes to openPostCommunity.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.MyCommunityPostItem

/** One of my posts: a tap opens its detail, "编辑" opens it in the post editor. */
@Composable
internal fun MyCommunityPostCardContent(post: MyCommunityPostItem, context: Context) {
    // clickable comes before padding, so the 12dp padding is part of the tap target. A tap on the
    // edit button is handled by the button and does not reach this row.
    Row(
        modifier = Modifier.fillMaxWidth().clickable { openCommunityDetail(context, post) }.padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(post.title, color = MineColors.TextPrimary, fontSize = 15.sp)
            // Fields are joined with " · ". A null createdAt leaves the line ending in "· ", as in
            // "A · B · 浏览 12 · 点赞 3 · ".
            Text(
                "${post.categoryTitle} · ${post.statusLabel} · 浏览 ${post.views} · 点赞 ${post.likes} · ${post.createdAt.orEmpty()}",
                color = MineColors.TextSecondary,
                fontSize = 12.sp
            )
        }
        TextButton(onClick = { openPostCommunity(context, post) }, content = MyCommunityTexts.EditLabel)
    }
}
