package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱绑定请求
 */
data class EmailBindRequest(
    @SerializedName("email") val email: String,
    @SerializedName("code") val code: String,
)
