package com.solleren.app.data

/**
 * 下载记录列表响应
 */
data class DownloadRecordsResponse(
    val success: Boolean,
    val message: String?,
    val page: Int,
    val hasMore: Boolean,
    val items: List<DownloadRecordItem>
)
