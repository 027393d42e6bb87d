/*
 * Holds one post's category, counts, status and label; its creation time may be null.
 */
package com.solleren.app.data

data class MyCommunityPostItem(
    val id: Int,
    val title: String,
    val categoryId: Int,
    val categoryTitle: String,
    val views: Int,
    val likes: Int,
    val createdAt: String?,
    val status: String,
    val statusLabel: String
)
