package com.solleren.app.data

/**
 * 用户卡券；id 是用户卡券ID，packageId 为 0 表示不限套餐
 */
data class UserCouponItem(
    val id: Int,
    val couponId: Int,
    val name: String?,
    val code: String?,
    val description: String?,
    val usageRule: CouponUsageRule?,
    val expiresAt: String?,
    val status: String,
    val packageId: Int,
    // 折扣方式 percent（折扣百分比）或 fixed（立减金额），discountValue 为对应数值
    val couponType: String? = null,
    val discountValue: String? = null
)
