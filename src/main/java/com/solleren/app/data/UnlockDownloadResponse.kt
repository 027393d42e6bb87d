/*
 * Besides success, every field defaults to null, so content, password and coin counts may each be
 * absent.
 */
package com.solleren.app.data

data class UnlockDownloadResponse(
    val success: Boolean,
    val message: String? = null,
    val error: String? = null,
    val download_content: String? = null,
    val password: String? = null,
    val remainingCoins: Int? = null,
    val currentCoins: Int? = null,
    val requiredCoins: Int? = null
)
