/*
 * Holds one reply on a ticket, with its author, role and text; images default to an empty list.
 */
package com.solleren.app.data

data class TicketReply(
    val id: Int,
    val ticketId: Int,
    val userId: Int,
    val role: String,
    val content: String,
    val images: List<TicketImage> = emptyList(),
    val createdAt: String
)
