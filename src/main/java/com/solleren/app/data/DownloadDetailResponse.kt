/*
 * Result wrapper whose message and download default to null when omitted.
 */
package com.solleren.app.data

data class DownloadDetailResponse(
    val success: Boolean,
    val message: String? = null,
    val download: DownloadDetail? = null
)
