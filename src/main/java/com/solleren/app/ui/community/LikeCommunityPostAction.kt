/*
 * Sends a like for the post in currentPost and, on success, replaces it with a copy holding the
 * server's like count.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState
import com.solleren.app.data.CommunityPostDetail
import com.solleren.app.network.RetrofitClient

/** 点赞社区帖子并更新点赞数 */
internal suspend fun likeCommunityPost(currentPost: MutableState<CommunityPostDetail>) {
    try {
        val response = RetrofitClient.apiService.likeCommunityPost(currentPost.value.id)
        // A successful response without a count leaves the post unchanged.
        if (response.success && response.likes != null) {
            currentPost.value = currentPost.value.copy(likes = response.likes)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
