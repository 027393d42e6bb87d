package com.solleren.app.data

/**
 * 创建订单请求
 */
data class VipCreateOrderRequest(
    val userId: Int,
    val pkgId: Int,
    val payType: String,
    val userCouponId: Int? = null,
    val client: String? = null,
    val returnUrl: String? = null
)
