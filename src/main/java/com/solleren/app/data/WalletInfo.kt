/*
 * Immutable data holder for a wallet's real name, account and QR code URL, none nullable.
 */
package com.solleren.app.data

data class WalletInfo(
    val realName: String,
    val account: String,
    val qrcodeUrl: String
)
