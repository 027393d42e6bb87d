/*
 * Carries playback state for one episode of a video: a nullable play URL plus flags covering
 * login, membership upgrade, preview quota and coin unlocking.
 */
package com.solleren.app.data.model

/**
 * Fields after playUrl all have defaults (false, zero or null), so only id through playUrl must be
 * given.
 */
data class VideoPlayDetail(
    val id: Int,
    val title: String,
    val cover: String,
    val area: String,
    val categoryId: Int,
    val views: Int,
    val createdAt: String,
    val totalEpisodes: Int,
    val currentEpisode: Int,
    val playUrl: String?,
    val canPlay: Boolean = false,
    val requireLogin: Boolean = false,
    val requireUpgrade: Boolean = false,
    val upgradeLevel: String? = null,
    val upgradeMemberName: String? = null,
    val isPreview: Boolean = false,
    val previewEnabled: Boolean = false,
    val previewTimesPerDay: Int = 0,
    val previewDurationSeconds: Int = 0,
    val previewQuotaExhausted: Boolean = false,
    // 金币相关
    val coinPrice: Int = 0,
    val hasCoinUnlocked: Boolean = false,
    val canCoinUnlock: Boolean = false,
    val insufficientBalance: Boolean = false,
    val needCoinPayment: Boolean = false,
    val userBalance: Double = 0.0
)
