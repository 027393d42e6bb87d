package com.solleren.app.data

/**
 * 图片上传信息
 */
data class ImageUploadInfo(
    val url: String,
    val fileName: String?,
    val fileSize: Int?
)
