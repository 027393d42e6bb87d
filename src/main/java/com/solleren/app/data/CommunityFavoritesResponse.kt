/*
 * Carries one page of favorite items with a success flag, optional message, page number and
 * hasMore flag.
 */
package com.solleren.app.data

data class CommunityFavoritesResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<CommunityFavoriteItem>
)
