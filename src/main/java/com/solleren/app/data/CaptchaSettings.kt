package com.solleren.app.data

/**
 * 验证码设置
 */
data class CaptchaSettings(
    val enabled: Boolean,
    val session: Boolean
)
