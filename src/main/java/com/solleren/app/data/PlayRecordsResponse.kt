/*
 * Holds a page of play records with success, page number, hasMore and an optional message.
 */
package com.solleren.app.data

data class PlayRecordsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<PlayRecordItem>
)
