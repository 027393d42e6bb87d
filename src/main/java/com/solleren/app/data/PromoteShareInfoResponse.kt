package com.solleren.app.data

/**
 * 推广分享信息响应
 */
data class PromoteShareInfoResponse(
    val success: Boolean,
    val message: String?,
    val promotionCode: String?,
    val shareLink: String?,  // 分享链接
    val referralRate: Int,
    val totalReferredCount: Int,
    val totalCommission: Double,
    val referredUsers: List<ReferredUserSummary>
)
