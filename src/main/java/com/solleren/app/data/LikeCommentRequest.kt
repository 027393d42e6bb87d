/*
 * Request body naming a comment to like; userId defaults to 0.
 */
package com.solleren.app.data

data class LikeCommentRequest(
    val userId: Int = 0,
    val commentId: Int
)
