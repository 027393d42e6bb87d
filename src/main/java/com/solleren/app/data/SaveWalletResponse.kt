/*
 * Holds a wallet-save result: a success flag and an optional message.
 */
package com.solleren.app.data

data class SaveWalletResponse(
    val success: Boolean,   // 是否成功
    val message: String?    // 返回消息
)
