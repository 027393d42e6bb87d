/*
 * Composable send icon whose tint signals readiness. It is white only when the reply text is
 * non-blank and no upload is running, and grey otherwise. For example, text made only of spaces
 * keeps it grey even with no upload under way.
 */
package com.solleren.app.ui.ticket

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 发送图标内容
 */
private class SendIconContent(
    private val replyContent: androidx.compose.runtime.MutableState<String>,
    private val isUploading: androidx.compose.runtime.State<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = "发送",
            tint =
                if (replyContentOf(replyContent)
                        .isNotBlank() && !isUploadingOf(isUploading)
                ) {
                    Color.White
                } else {
                    Color(0xFF808080)
                }
        )
    }
}
