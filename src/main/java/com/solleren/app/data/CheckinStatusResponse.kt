package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 签到状态响应
 */
data class CheckinStatusResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("total_days")
    val totalDays: Int = 0,
    @SerializedName("today_signed")
    val todaySigned: Boolean = false,
    @SerializedName("today")
    val today: String? = null,
    @SerializedName("streak_days")
    val streakDays: Int = 0,
    @SerializedName("month_signed_days")
    val monthSignedDays: List<Int>? = null,
    @SerializedName("rewards")
    val rewards: List<CheckinReward>? = null,
    @SerializedName("makeup_enabled")
    val makeupEnabled: Boolean? = null,
    @SerializedName("makeup_cost")
    val makeupCost: Int? = null,
    @SerializedName("can_makeup")
    val canMakeup: Boolean? = null,
    @SerializedName("makeup_date")
    val makeupDate: String? = null
)
