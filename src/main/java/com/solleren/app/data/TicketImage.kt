/*
 * Describes one image attached to a ticket, whose file name and size may be null.
 */
package com.solleren.app.data

data class TicketImage(
    val id: Int,
    val url: String,
    val fileName: String?,
    val fileSize: Int?
)
