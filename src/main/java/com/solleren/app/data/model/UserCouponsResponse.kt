/*
 * Holds one page of the user's coupons; hasMore tells whether another page exists.
 */
package com.solleren.app.data.model

data class UserCouponsResponse(
    val success: Boolean,
    val page: Int,
    val hasMore: Boolean,
    val items: List<UserCouponItem>
)
