/*
 * Carries a success flag and the list of tickets that came back with it.
 */
package com.solleren.app.data

data class TicketListResponse(
    val success: Boolean,
    val tickets: List<Ticket>
)
