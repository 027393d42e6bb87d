/*
 * One favorite entry; categoryTitle defaults to empty, and both timestamps may be null.
 */
package com.solleren.app.data

data class DownloadFavoriteItem(
    val id: Int,
    val title: String,
    val cover: String,
    val categoryTitle: String = "",
    val favoriteAt: String?,
    val createdAt: String?
)
