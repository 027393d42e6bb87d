package com.solleren.app.data

/**
 * 帮助列表响应
 */
data class HelpListResponse(
    val success: Boolean,
    val items: List<HelpItem>? = null,
    val message: String? = null
)
