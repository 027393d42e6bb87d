package com.solleren.app.data

/**
 * 下载区资源列表响应
 */
data class DownloadSearchResponse(
    val success: Boolean,
    val message: String? = null,
    val page: Int = 1,
    val hasMore: Boolean = false,
    val downloads: List<DownloadItem> = emptyList()
)
