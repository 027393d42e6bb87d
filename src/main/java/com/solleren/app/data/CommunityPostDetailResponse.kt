/*
 * Pairs a success flag and optional message with a post that may be null.
 */
package com.solleren.app.data

data class CommunityPostDetailResponse(
    val success: Boolean,
    val message: String?,
    val post: CommunityPostDetail?
)
