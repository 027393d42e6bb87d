package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 视频收藏记录列表响应
 */
data class VideoFavoriteResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("items") val items: List<VideoFavorite>,
    @SerializedName("hasMore") val hasMore: Boolean,
    @SerializedName("page") val page: Int
)
