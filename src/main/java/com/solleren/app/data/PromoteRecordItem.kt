/*
 * Records a child user's order type and its text, the order amount, a separate amount and the
 * creation time.
 */
package com.solleren.app.data

data class PromoteRecordItem(
    val id: Int,
    val childUserName: String,
    val orderType: String,
    val orderTypeText: String,
    val orderAmount: Double,
    val amount: Double,
    val createdAt: String
)
