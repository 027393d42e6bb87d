/*
 * Request body for adding a comment to a post, with optional parentId.
 */
package com.solleren.app.data

data class AddCommentRequest(
    val userId: Int = 0,
    val postId: Int,
    val content: String,
    val parentId: Int = 0
)
