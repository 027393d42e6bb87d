/*
 * Toggles a post's favorite state for the user and mirrors it locally. The request sends userId
 * and postId, and every outcome is shown in a toast.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.solleren.app.data.CommunityPostDetail
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient

/** 社区帖子收藏开关 */
internal suspend fun toggleFavorite(
    user: User?,
    context: Context,
    currentPost: MutableState<CommunityPostDetail>,
) {
    val userId = user?.id
    // Ids of zero or below count as not logged in, so no request is sent.
    if (userId == null || userId <= 0) {
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
        return
    }
    try {
        val requestBody = mapOf<String, Int>("userId" to userId, "postId" to currentPost.value.id)
        Log.d("CommunityDetail", "Toggling favorite for post: ${currentPost.value.id}, userId: $userId")
        val response = RetrofitClient.apiService.toggleCommunityFavorite(requestBody)
        Log.d("CommunityDetail", "Favorite response: ${response.success}, message: ${response.message}")
        if (response.success) {
            // The flag is inverted from its current local value rather than read from the
            // response, so the next line's toast shows the new state.
            currentPost.value = currentPost.value.copy(isFavorited = !currentPost.value.isFavorited)
            Toast.makeText(context, if (currentPost.value.isFavorited) "已收藏" else "已取消收藏", Toast.LENGTH_SHORT).show()
        } else {
            Log.e("CommunityDetail", "Favorite failed: ${response.message}")
            Toast.makeText(context, response.message ?: "操作失败", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        // Any exception, such as a network failure, is logged and shown to the user with its
        // message.
        Log.e("CommunityDetail", "Favorite exception: ${e.message}", e)
        e.printStackTrace()
        Toast.makeText(context, "操作失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
