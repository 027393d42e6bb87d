/*
 * Starts PostCommunityActivity for an existing community post, passing the post's id in the
 * intent.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import com.solleren.app.data.MyCommunityPostItem
import com.solleren.app.ui.community.PostCommunityActivity

internal fun openPostCommunity(context: Context, post: MyCommunityPostItem) {
    val intent = Intent(context, PostCommunityActivity::class.java).apply {
        // This uses the same "postId" key as openCommunityDetail, and no other field of the item
        // is passed.
        putExtra("postId", post.id)
    }
    context.startActivity(intent)
}
