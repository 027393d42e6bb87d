/*
 * Holds one balance transaction and turns its raw type, status and pay-type codes into Chinese
 * display labels, recomputed on each read.
 */
package com.solleren.app.data.model

/**
 * 交易记录
 */
data class Transaction(
    val id: Int,
    val type: String, // recharge, consume, refund
    val amount: Double,
    val balance: Double? = null, // 可空
    val description: String,
    val title: String? = null, // 可空
    val time: String? = null, // 可空
    val createdAt: String? = null, // 可空
    val orderNo: String? = null,
    val status: Int? = null, // 可空
    val payType: String? = null // 可空
) {
    val typeText: String
        get() = when (type) {
            "recharge" -> "充值"
            "consume" -> "消费"
            "refund" -> "退款"
            else -> type
        }

    /**
     * Only recharge and refund count as income; consume and any unknown type do not.
     */
    val isIncome: Boolean
        get() = type == "recharge" || type == "refund"

    /**
     * A null or unrecognised status yields an empty label.
     */
    val statusText: String
        get() = when (status) {
            1 -> "已完成"
            0 -> "待支付"
            else -> ""
        }

    val payTypeText: String
        get() = when (payType) {
            "alipay" -> "支付宝"
            "wechat" -> "微信"
            else -> payType ?: ""
        }
}
