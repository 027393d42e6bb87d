/*
 * Result of turning the popup off for today, with that day returned as a string.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class CouponPopupDisableTodayResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("day")
    val day: String? = null
)
