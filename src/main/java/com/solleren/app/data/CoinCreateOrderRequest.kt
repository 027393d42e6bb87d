/*
 * Holds one user's coin order request: amount, payment type, and optional client and return URL.
 */
package com.solleren.app.data

data class CoinCreateOrderRequest(
    val userId: Int,
    val amount: Double,
    val payType: String,
    val client: String? = null,
    val returnUrl: String? = null
)
