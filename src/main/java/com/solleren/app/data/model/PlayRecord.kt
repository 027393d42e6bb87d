/*
 * Holds one play-history entry decoded by Gson. Alternate names let camelCase, snake_case and
 * other title or cover keys fill the same field.
 */
package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayRecord(
    @SerializedName("id") val id: Int,
    @SerializedName(value = "videoId", alternate = ["video_id"]) val videoId: Int,
    @SerializedName(value = "title", alternate = ["videoTitle", "video_title"]) val title: String,
    @SerializedName(value = "cover", alternate = ["coverUrl", "cover_url"]) val cover: String,
    @SerializedName(value = "playTime", alternate = ["play_time"]) val playTime: String? = null,
    @SerializedName("progress") val progress: Int? = null,
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: String? = null,
    @SerializedName("area") val area: String? = null,
    @SerializedName("coinPrice") val coinPrice: Int? = null,
    @SerializedName("isFree") val isFree: Boolean? = null
)
