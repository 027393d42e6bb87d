/*
 * Describes one popup coupon: its package, type, discount, validity and display text, each read
 * from the JSON key named in its annotation.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * Only id is required; discountValue arrives as a string, and validity is split into validUnit and
 * validValue.
 */
data class CouponPopupCoupon(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("packageId")
    val packageId: Int? = null,
    @SerializedName("packageGroupName")
    val packageGroupName: String? = null,
    @SerializedName("packageMemberType")
    val packageMemberType: String? = null,
    @SerializedName("packageDays")
    val packageDays: Int? = null,
    @SerializedName("couponType")
    val couponType: String? = null,
    @SerializedName("discountValue")
    val discountValue: String? = null,
    @SerializedName("validUnit")
    val validUnit: String? = null,
    @SerializedName("validValue")
    val validValue: Int? = null,
    @SerializedName("displayText")
    val displayText: String? = null
)
