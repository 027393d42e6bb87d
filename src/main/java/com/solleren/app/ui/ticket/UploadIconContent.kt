/*
 * Composable add-image icon whose grey tint follows the upload flag: the darker 0xFF505050 while
 * uploading, and 0xFF808080 otherwise, the same idle grey the send icon uses.
 */
package com.solleren.app.ui.ticket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 上传图标内容
 */
private class UploadIconContent(
    private val isUploading: androidx.compose.runtime.State<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = "上传图片",
            tint = if (isUploadingOf(isUploading)) Color(0xFF505050) else Color(0xFF808080)
        )
    }
}
