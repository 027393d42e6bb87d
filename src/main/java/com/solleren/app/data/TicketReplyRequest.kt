/*
 * Carries reply text for the ticket named by ticketNo, with optional image uploads.
 */
package com.solleren.app.data

data class TicketReplyRequest(
    val userId: Int,
    val ticketNo: String,
    val content: String,
    val imageUrls: List<ImageUploadInfo>? = null
)
