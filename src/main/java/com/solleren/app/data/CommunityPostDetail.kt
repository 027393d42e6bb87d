/*
 * Holds one community post's content, category, counters, author display data and access details
 * in a single immutable data class.
 */
package com.solleren.app.data

/**
 * Only cover, createdAt, timeText and authorAvatar are nullable; every other field, including the
 * permissionResources list, must always be supplied.
 */
data class CommunityPostDetail(
    val id: Int,
    val title: String,
    val content: String,
    val cover: String?,
    val permission: String,
    val coinAmount: Int,
    val categoryId: Int,
    val categoryTitle: String,
    val views: Int,
    val likes: Int,
    val commentCount: Int,
    val createdAt: String?,
    val timeText: String?,
    val authorName: String,
    val authorAvatar: String?,
    val authorDisplay: String,
    val hasPermission: Boolean,
    val isFavorited: Boolean,
    val permissionResources: List<PermissionResource>
)
