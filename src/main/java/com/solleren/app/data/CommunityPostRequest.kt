/*
 * Carries a post's fields; every field after content is optional, defaulting to empty strings,
 * zero or "none".
 */
package com.solleren.app.data

data class CommunityPostRequest(
    val userId: Int,
    val categoryId: Int,
    val title: String,
    val content: String,
    val cover: String = "",
    val permission: String = "none",
    val coinAmount: Int = 0,
    val permUrl: String = "",
    val postId: Int = 0
)
