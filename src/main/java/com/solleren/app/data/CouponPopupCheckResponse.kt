/*
 * Holds the server's answer on whether to show a coupon popup, with an optional event name, coupon
 * and lifetime in seconds.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * Only success is required; each other field is null when its key is absent.
 */
data class CouponPopupCheckResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("show")
    val show: Boolean? = null,
    @SerializedName("event")
    val event: String? = null,
    @SerializedName("coupon")
    val coupon: CouponPopupCoupon? = null,
    @SerializedName("ttlSeconds")
    val ttlSeconds: Int? = null
)
