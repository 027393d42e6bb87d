package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱解绑响应
 */
data class EmailUnbindResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
)
