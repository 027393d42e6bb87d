package com.solleren.app.data

/**
 * 修改密码响应
 */
data class ChangePasswordResponse(
    val success: Boolean,
    val message: String? = null
)
