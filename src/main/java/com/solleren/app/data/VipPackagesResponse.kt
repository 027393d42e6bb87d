package com.solleren.app.data

/**
 * VIP套餐列表响应
 */
data class VipPackagesResponse(
    val success: Boolean,
    val message: String?,
    val packages: List<VipPackageItem>
)
