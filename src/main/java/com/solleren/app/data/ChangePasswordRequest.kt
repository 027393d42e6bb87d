package com.solleren.app.data

/**
 * 修改密码请求
 */
data class ChangePasswordRequest(
    val userId: Int,
    val currentPassword: String,
    val newPassword: String
)
