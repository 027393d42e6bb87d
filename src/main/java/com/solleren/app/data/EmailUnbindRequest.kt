package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱解绑请求
 */
data class EmailUnbindRequest(
    @SerializedName("email") val email: String,
    @SerializedName("code") val code: String,
)
