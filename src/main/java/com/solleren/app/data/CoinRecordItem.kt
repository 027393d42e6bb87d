/*
 * Describes one coin record linked to a post by its id; time may be null.
 */
package com.solleren.app.data

data class CoinRecordItem(val type: String, val time: String?, val amount: Double, val title: String, val postId: Int)
