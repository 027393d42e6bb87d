/*
 * Carries a user's ticket type, title and description for submission.
 */
package com.solleren.app.data

data class TicketSubmitRequest(
    val userId: Int,
    val type: String,
    val title: String,
    val description: String
)
