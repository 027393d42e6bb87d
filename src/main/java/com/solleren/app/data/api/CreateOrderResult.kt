package com.solleren.app.data.api

/** Reply of POST /api/payment/create-order; payUrl opens the payment page. */
data class CreateOrderResult(
    val success: Boolean,
    val message: String?,
    val orderNo: String?,
    val payUrl: String?,
    val amount: String?
)
