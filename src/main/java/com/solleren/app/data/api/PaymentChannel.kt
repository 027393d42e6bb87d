/*
 * Describes one payment channel with its code, type and sort order.
 */
package com.solleren.app.data.api

data class PaymentChannel(
    val id: Int,
    val name: String,
    val channelName: String,
    val type: String,
    val channelCode: String,
    val sortOrder: Int
)
