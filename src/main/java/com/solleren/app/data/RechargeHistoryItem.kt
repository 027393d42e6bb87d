package com.solleren.app.data

/**
 * 充值记录项（扁平结构）
 */
data class RechargeHistoryItem(
    val id: Int,                          // 订单ID
    val orderNo: String,                  // 订单号
    val orderType: String,                // 订单类型（代码）
    val orderTypeText: String,           // 订单类型（文本）
    val amount: Double,                  // 订单金额
    val payType: String,                 // 支付类型（代码）
    val payTypeText: String,             // 支付类型（文本）
    val payChannel: String,              // 支付渠道代码
    val status: Int,                     // 订单状态（数字）
    val statusText: String,              // 订单状态（文本）
    val createdAt: String?,              // 创建时间
    val paidAt: String?                  // 支付时间
)
