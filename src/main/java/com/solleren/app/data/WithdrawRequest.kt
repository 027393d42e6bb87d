/*
 * Bundles a user id, a method string and a Double amount.
 */
package com.solleren.app.data

data class WithdrawRequest(val userId: Int, val method: String, val amount: Double)
