/*
 * Reply carrying a like total; likes and message may be null.
 */
package com.solleren.app.data

data class LikeCountResponse(
    val success: Boolean,
    val message: String?,
    val likes: Int?
)
