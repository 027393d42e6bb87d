package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 视频收藏记录
 */
data class VideoFavorite(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("cover") val cover: String,
    @SerializedName(value = "favoriteAt", alternate = ["favorite_at"]) val favoriteAt: String? = null,  // 收藏时间
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String? = null,
    @SerializedName("area") val area: String? = null,
    @SerializedName("coinPrice") val coinPrice: Int? = null,
    @SerializedName("isFree") val isFree: Boolean? = null
)
