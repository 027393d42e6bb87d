package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 推荐应用数据模型
 */
data class RecommendApp(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("cover_url") val coverUrl: String,
    @SerializedName("link_url") val linkUrl: String,
    @SerializedName("sort_order") val sortOrder: Int = 0
)
