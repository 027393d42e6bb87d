package com.solleren.app.data

/**
 * 视频收藏列表响应
 */
data class VideoFavoritesResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<VideoFavoriteItem>
)
