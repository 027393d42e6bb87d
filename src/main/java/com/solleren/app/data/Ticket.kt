/*
 * Models one ticket; description and lastRepliedAt may be null, and images defaults to an empty
 * list.
 */
package com.solleren.app.data

data class Ticket(
    val id: Int,
    val ticketNo: String,
    val type: String,
    val title: String,
    val description: String?,
    val status: Int,
    val createdAt: String,
    val lastRepliedAt: String?,
    val images: List<TicketImage> = emptyList()
)
