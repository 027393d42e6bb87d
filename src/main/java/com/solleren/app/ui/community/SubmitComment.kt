/*
 * Sends a new comment or reply for a post through the API service and updates Compose state around
 * the request. isSubmitting stays true for the whole call; on success the input and reply target
 * are cleared and comments reload via loadComments.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.widget.Toast
import com.solleren.app.data.AddCommentRequest
import com.solleren.app.data.Comment
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import kotlinx.coroutines.CoroutineScope

suspend fun submitComment(
    user: User?, postId: Int, context: Context,
    isSubmitting: androidx.compose.runtime.MutableState<Boolean>,
    commentInput: androidx.compose.runtime.MutableState<String>,
    replyParentId: androidx.compose.runtime.MutableState<Int?>,
    replyPlaceholder: androidx.compose.runtime.MutableState<String>,
    scope: CoroutineScope,
    loadingComments: androidx.compose.runtime.MutableState<Boolean>,
    comments: androidx.compose.runtime.MutableState<List<Comment>>
    ) {
        isSubmitting.value = true
        try {
            // A null user sends userId 0, and a null replyParentId sends parentId 0, meaning a
            // top-level comment; trimmed blank content is still sent.
            val response = RetrofitClient.apiService.addComment(
                AddCommentRequest(
                    userId = user?.id ?: 0,
                    postId = postId,
                    content = commentInput.value.trim(),
                    parentId = replyParentId.value ?: 0
                )
            )
            if (response.success) {
                Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
                commentInput.value = ""
                // 0 means the comment is not a reply
                replyParentId.value = 0
                replyPlaceholder.value = "说点什么吧..."
                // The lambdas write loadComments' loading flag and results back into the passed
                // states.
                loadComments(scope, postId, { loadingComments.value = it }, { comments.value = it })
            } else {
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        } finally {
            // Runs after success, failure or an exception, so isSubmitting is always reset.
            isSubmitting.value = false
        }
    }
