/*
 * Pairs a success flag with an optional message and an optional Ticket.
 */
package com.solleren.app.data

data class TicketResponse(
    val success: Boolean,
    val message: String?,
    val ticket: Ticket?
)
