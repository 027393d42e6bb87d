/*
 * Carries the JSON reply for a makeup check-in, mapped by Gson from snake_case keys: the outcome,
 * cost and balance, plus calendar state such as streak, signed days of the month and rewards.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * Since success has no default, Gson skips the constructor, so absent keys read as null or false,
 * not these defaults; list entries can be null too.
 */
data class CheckinMakeupResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("already_signed") val alreadySigned: Boolean? = null,
    @SerializedName("date") val date: String? = null,
    @SerializedName("cost") val cost: Int? = null,
    @SerializedName("user_balance") val userBalance: Double? = null,
    @SerializedName("total_days") val totalDays: Int? = null,
    @SerializedName("today_signed") val todaySigned: Boolean? = null,
    @SerializedName("today") val today: String? = null,
    @SerializedName("streak_days") val streakDays: Int? = null,
    @SerializedName("month_signed_days") val monthSignedDays: List<Int?>? = null,
    @SerializedName("rewards") val rewards: List<CheckinReward?>? = null,
    @SerializedName("makeup_enabled") val makeupEnabled: Boolean? = null,
    @SerializedName("makeup_cost") val makeupCost: Int? = null,
    @SerializedName("can_makeup") val canMakeup: Boolean? = null,
    @SerializedName("makeup_date") val makeupDate: String? = null
)
