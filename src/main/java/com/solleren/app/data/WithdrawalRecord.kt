/*
 * One entry: id, amount, remark, createdAt, and method and status each beside a text field.
 */
package com.solleren.app.data

data class WithdrawalRecord(val id: Int, val method: String, val methodText: String, val amount: Double, val status: String, val statusText: String, val remark: String, val createdAt: String)
