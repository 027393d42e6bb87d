package com.solleren.app.data

/**
 * 下载记录条目
 */
data class DownloadRecordItem(
    val id: Int,
    val title: String
)
