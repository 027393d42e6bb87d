package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 视频播放详情
 */
data class VideoPlayDetail(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("cover")
    val cover: String,
    @SerializedName("area")
    val area: String,
    @SerializedName("categoryId")
    val categoryId: Int,
    @SerializedName("views")
    val views: Int,
    @SerializedName("createdAt")
    val createdAt: String,
    @SerializedName("totalEpisodes")
    val totalEpisodes: Int,
    @SerializedName("currentEpisode")
    val currentEpisode: Int,
    @SerializedName("playUrl")
    val playUrl: String,
    @SerializedName("canPlay")
    val canPlay: Boolean = false,
    @SerializedName("requireLogin")
    val requireLogin: Boolean = false,
    @SerializedName("requireUpgrade")
    val requireUpgrade: Boolean = false,
    @SerializedName("upgradeLevel")
    val upgradeLevel: String? = null,
    @SerializedName("upgradeMemberName")
    val upgradeMemberName: String? = null,
    @SerializedName("isPreview")
    val isPreview: Boolean = false,
    @SerializedName("previewEnabled")
    val previewEnabled: Boolean = false,
    @SerializedName("previewTimesPerDay")
    val previewTimesPerDay: Int = 0,
    @SerializedName("previewDurationSeconds")
    val previewDurationSeconds: Int = 0,
    @SerializedName("previewQuotaExhausted")
    val previewQuotaExhausted: Boolean = false,
    @SerializedName("coinPrice")
    val coinPrice: Int = 0,
    @SerializedName("hasCoinUnlocked")
    val hasCoinUnlocked: Boolean = false,
    @SerializedName("canCoinUnlock")
    val canCoinUnlock: Boolean = false,
    @SerializedName("insufficientBalance")
    val insufficientBalance: Boolean = false,
    @SerializedName("needCoinPayment")
    val needCoinPayment: Boolean = false,
    @SerializedName("userBalance")
    val userBalance: Double = 0.0
)
