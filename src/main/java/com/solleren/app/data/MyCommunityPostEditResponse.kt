/*
 * Wraps one editable post with a success flag; post may be null.
 */
package com.solleren.app.data

data class MyCommunityPostEditResponse(
    val success: Boolean,
    val message: String?,
    val post: MyCommunityPostEdit?
)
