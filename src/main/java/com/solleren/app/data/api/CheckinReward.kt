/*
 * Data shapes for check-in API responses: one reward entry per day, the outcome of a sign request,
 * and the current status, with both of the latter carrying reward lists.
 */
package com.solleren.app.data.api

// ============================================================
//  签到 API 服务
// ============================================================

data class CheckinReward(
    val dayNumber: Int,                 // 第几天
    val rewardType: String,
    val rewardValue: String,
    val rewardName: String,
    val rewardDays: Int
)

/**
 * Optional fields stay null when the sign reply lacks the matching key.
 */
data class CheckinSignResult(
    val success: Boolean,
    val message: String? = null,
    val awardedCoins: Int? = null,
    val streakDays: Int? = null,
    val todaySigned: Boolean? = null,
    val rewards: List<CheckinReward>? = null
)

data class CheckinStatus(
    val success: Boolean,
    val totalDays: Int,
    val todaySigned: Boolean,
    val streakDays: Int,
    val rewards: List<CheckinReward> = emptyList(),
    val message: String? = null
)
