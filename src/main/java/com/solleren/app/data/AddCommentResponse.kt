/*
 * Result of adding a comment; commentId may be null.
 */
package com.solleren.app.data

data class AddCommentResponse(
    val success: Boolean,
    val message: String,
    val commentId: Int? = null
)
