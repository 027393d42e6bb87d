package com.solleren.app.data

/**
 * 用户卡券列表响应
 */
data class UserCouponsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<UserCouponItem>?
)
