package com.solleren.app.data

/**
 * VIP套餐项
 */
data class VipPackageItem(
    val id: Int,
    val groupId: Int,
    val days: Int,
    val price: Double,
    val bonusAmount: Double,
    val sortOrder: Int,
    val groupName: String,
    val memberType: String
)
