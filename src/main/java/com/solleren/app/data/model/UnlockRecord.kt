package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 解锁记录消费记录模型
 */
data class UnlockRecord(
    @SerializedName("id") val id: Int,
    @SerializedName("videoId", alternate = ["video_id"]) val videoId: Int,
    @SerializedName("videoTitle", alternate = ["video_title"]) val videoTitle: String,
    @SerializedName("coverUrl", alternate = ["cover_url"]) val coverUrl: String?,
    @SerializedName("coinAmount", alternate = ["coin_amount"]) val coinAmount: Int,
    @SerializedName("episode") val episode: Int = 1,  // 集数
    @SerializedName("unlockedAt", alternate = ["unlocked_at"]) val unlockedAt: String,
    @SerializedName("expireAt", alternate = ["expire_at"]) val expireAt: String,
    @SerializedName("isDownloaded", alternate = ["is_downloaded"]) val isDownloaded: Boolean = false
)
