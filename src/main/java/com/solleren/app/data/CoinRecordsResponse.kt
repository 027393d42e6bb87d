/*
 * Carries one page of coin records along with the page number and a hasMore flag.
 */
package com.solleren.app.data

data class CoinRecordsResponse(val success: Boolean, val message: String?, val page: Int, val hasMore: Boolean, val items: List<CoinRecordItem>)
