package com.solleren.app.data

import com.google.gson.annotations.SerializedName

// ── Coupon Popup ──
data class CouponPopupCheckRequest(
    @SerializedName("event") val event: String
)
