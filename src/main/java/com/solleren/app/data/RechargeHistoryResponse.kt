package com.solleren.app.data

/**
 * 充值记录响应
 */
data class RechargeHistoryResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<RechargeHistoryItem>
)
