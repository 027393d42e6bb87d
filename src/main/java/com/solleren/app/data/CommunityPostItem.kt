/*
 * Holds one community post: its counts, category, author details and nullable time and avatar
 * fields, with images defaulting to an empty list.
 */
package com.solleren.app.data

data class CommunityPostItem(
    val id: Int,
    val title: String,
    val permission: String,
    val coinAmount: Int,
    val categoryId: Int,
    val categoryTitle: String,
    val views: Int,
    val likes: Int,
    val commentCount: Int,
    val createdAt: String?,
    val timeLabel: String?,
    val authorName: String,
    val authorAvatar: String?,
    val authorDisplay: String,
    val images: List<String> = emptyList()
)
