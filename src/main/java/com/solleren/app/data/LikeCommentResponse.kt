/*
 * Result of liking a comment, with optional nullable likeCount and message.
 */
package com.solleren.app.data

data class LikeCommentResponse(
    val success: Boolean,
    val likeCount: Int? = null,
    val message: String? = null
)
