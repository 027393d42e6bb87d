/*
 * Holds balance as text, a minimum amount, a method list and one page of records with paging
 * fields.
 */
package com.solleren.app.data

data class WithdrawalsInfoResponse(val success: Boolean, val message: String?, val balance: String, val minWithdrawAmount: Double, val availableMethods: List<String>, val records: List<WithdrawalRecord>, val hasMore: Boolean, val page: Int, val perPage: Int)
