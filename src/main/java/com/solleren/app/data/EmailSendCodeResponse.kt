package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱发送验证码响应
 */
data class EmailSendCodeResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("cooldownLeft") val cooldownLeft: Int? = null,
    @SerializedName("ttl") val ttl: Int? = null,
)
