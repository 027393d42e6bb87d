/*
 * Models a comment whose children list nests further Comment values and defaults to empty;
 * username and avatar may be null.
 */
package com.solleren.app.data

data class Comment(
    val id: Int,
    val post_id: Int,
    val user_id: Int,
    val content: String,
    val parent_id: Int,
    val root_id: Int,
    val reply_to_user_id: Int,
    val like_count: Int,
    val status: Int,
    val created_at: String,
    val username: String?,
    val avatar: String?,
    val children: List<Comment> = emptyList()
)
