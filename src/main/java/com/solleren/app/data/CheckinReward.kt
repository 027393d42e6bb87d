/*
 * Describes one check-in reward entry that Gson parses from JSON.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a missing day_number reads as 0.
 */
data class CheckinReward(
    @SerializedName("day_number") val dayNumber: Int = 0,
    @SerializedName("reward_type") val rewardType: String? = null,
    @SerializedName("reward_value") val rewardValue: String? = null,
    @SerializedName("reward_name") val rewardName: String? = null,
    @SerializedName("reward_days") val rewardDays: Int? = null
)
