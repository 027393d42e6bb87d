/*
 * Describes one favorited community item; favoriteAt and createdAt are nullable strings rather
 * than parsed times.
 */
package com.solleren.app.data

data class CommunityFavoriteItem(
    val id: Int,
    val title: String,
    val categoryTitle: String,
    val favoriteAt: String?,
    val createdAt: String?
)
