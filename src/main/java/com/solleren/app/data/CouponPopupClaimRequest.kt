/*
 * Request body naming the coupon to claim and, optionally, its event.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class CouponPopupClaimRequest(
    @SerializedName("couponId")
    val couponId: Int,
    @SerializedName("event")
    val event: String? = null
)
