/*
 * Holds one message in a ticket thread, linked to its ticket by ticketId, with images defaulting
 * to an empty list.
 */
package com.solleren.app.data.model

data class TicketReply(
    val id: Int,
    val ticketId: Int,
    val userId: Int,
    val role: String,
    val content: String,
    val images: List<TicketImage> = emptyList(), // 回复附件图片
    val createdAt: String
)
