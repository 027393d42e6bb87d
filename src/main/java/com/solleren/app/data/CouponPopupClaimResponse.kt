/*
 * Holds the result of a coupon claim: a success flag, a message and the optional ids of the user
 * coupon, coupon and focus.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class CouponPopupClaimResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("userCouponId")
    val userCouponId: Int? = null,
    @SerializedName("couponId")
    val couponId: Int? = null,
    @SerializedName("focusId")
    val focusId: Int? = null
)
