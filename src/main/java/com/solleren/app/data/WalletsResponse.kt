/*
 * Pairs a success flag and nullable message with a non-null wallets payload.
 */
package com.solleren.app.data

data class WalletsResponse(val success: Boolean, val message: String?, val wallets: WalletsData)
