/*
 * Carries a list of comments and a total count; message defaults to null when it is not passed.
 */
package com.solleren.app.data

data class CommentsResponse(
    val success: Boolean,
    val comments: List<Comment>,
    val total: Int,
    val message: String? = null
)
