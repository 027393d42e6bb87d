/*
 * Pairs a success flag with a ticket that may be null and its list of replies.
 */
package com.solleren.app.data

data class TicketDetailResponse(
    val success: Boolean,
    val ticket: Ticket?,
    val replies: List<TicketReply>
)
