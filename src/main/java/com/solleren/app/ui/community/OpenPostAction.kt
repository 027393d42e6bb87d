/*
 * Builds a post tap handler that opens CommunityDetailActivity with the post id for logged-in
 * users, and otherwise shows the auth dialog.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.solleren.app.data.CommunityPostItem

/** 帖子点击回调 */
@Suppress("LongParameterList")
internal fun buildOpenPostAction(
    post: CommunityPostItem,
    context: Context,
    isLoggedIn: State<Boolean>,
    pendingPostId: MutableState<Int?>,
    showAuthDialog: MutableState<Boolean>,
): () -> Unit = {
    if (isLoggedIn.value) {
        context.startActivity(
            Intent(context, CommunityDetailActivity::class.java)
                .putExtra("postId", post.id)
        )
    } else {
        // Holds the id of the tapped post while the dialog is shown.
        pendingPostId.value = post.id
        showAuthDialog.value = true
    }
}
