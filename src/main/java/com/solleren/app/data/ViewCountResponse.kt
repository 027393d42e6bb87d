package com.solleren.app.data

/**
 * 浏览量响应
 */
data class ViewCountResponse(
    val success: Boolean,
    val message: String?,
    val views: Int?
)
