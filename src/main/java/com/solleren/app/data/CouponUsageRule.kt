package com.solleren.app.data

/**
 * 卡券使用条件：是否满足金额条件、是否已达使用上限、适用的套餐ID
 */
data class CouponUsageRule(
    val canUse: Boolean? = null,
    val reason: String? = null,
    val reachedLimit: Boolean? = null,
    val reachedLimitReason: String? = null,
    val suitablePackageIds: List<Int>? = null
)
