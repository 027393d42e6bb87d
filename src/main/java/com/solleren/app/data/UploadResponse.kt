/*
 * Pairs a success flag with a nullable uploaded url and message.
 */
package com.solleren.app.data

data class UploadResponse(
    val success: Boolean,
    val url: String?,
    val message: String?
)
