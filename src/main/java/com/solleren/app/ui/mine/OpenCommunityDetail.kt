/*
 * Opens the detail screen for one community post by starting CommunityDetailActivity with an
 * intent that carries the post's id.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import com.solleren.app.data.MyCommunityPostItem
import com.solleren.app.ui.community.CommunityDetailActivity

internal fun openCommunityDetail(context: Context, post: MyCommunityPostItem) {
    val intent = Intent(context, CommunityDetailActivity::class.java).apply {
        // Only the id goes into the intent, under the key "postId", and no other field of the item
        // is passed.
        putExtra("postId", post.id)
    }
    context.startActivity(intent)
}
