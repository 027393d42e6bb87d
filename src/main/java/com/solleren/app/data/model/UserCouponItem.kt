/*
 * Holds one coupon the user owns; the discount and all timestamps are kept as strings, and
 * packageId may be null.
 */
package com.solleren.app.data.model

data class UserCouponItem(
    val id: Int,
    val couponId: Int,
    val name: String,
    val couponType: String,
    val discountValue: String,
    val expiresAt: String,
    val usedAt: String,
    val createdAt: String,
    val status: String,
    val packageId: Int?
)
