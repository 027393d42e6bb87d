package com.solleren.app.data

/**
 * 下载区资源条目
 */
data class DownloadItem(
    val id: Int,
    val title: String,
    val cover: String
)
