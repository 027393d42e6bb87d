package com.solleren.app.data

/**
 * 邀请注册记录响应
 */
data class PromoteRecordsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val perPage: Int,
    val hasMore: Boolean,
    val items: List<PromoteRecordItem>
)
