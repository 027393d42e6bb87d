/*
 * Carries a page number, a hasMore flag and the item list; message is nullable but has no default.
 */
package com.solleren.app.data

data class DownloadFavoritesResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<DownloadFavoriteItem>
)
