package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱发送验证码请求，type 为 "bind" 或 "unbind"
 */
data class EmailSendCodeRequest(
    @SerializedName("email") val email: String,
    @SerializedName("type") val type: String,
)
