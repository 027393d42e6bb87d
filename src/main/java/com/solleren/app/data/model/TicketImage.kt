/*
 * Holds one image attached to a ticket or reply; its name and size may be missing.
 */
package com.solleren.app.data.model

data class TicketImage(
    val id: Int,
    val url: String,
    val fileName: String?,
    val fileSize: Int?
)
