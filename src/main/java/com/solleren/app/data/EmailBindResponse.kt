package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 邮箱绑定响应
 */
data class EmailBindResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
)
