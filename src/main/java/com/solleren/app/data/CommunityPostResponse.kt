/*
 * A single-post result: a success flag, a nullable message and a nullable post id.
 */
package com.solleren.app.data

data class CommunityPostResponse(
    val success: Boolean,
    val message: String?,
    val postId: Int?
)
