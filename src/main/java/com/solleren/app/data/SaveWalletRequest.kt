package com.solleren.app.data

/**
 * All five fields are non-null, so the caller must supply every value.
 */
data class SaveWalletRequest(
    val userId: Int,        // 用户ID
    val channel: String,    // 钱包类型
    val realName: String,   // 真实姓名
    val account: String,    // 账号或钱包地址
    val qrcodeUrl: String   // 二维码图片URL
)
