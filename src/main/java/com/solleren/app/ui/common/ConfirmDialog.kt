/*
 * Wraps AlertDialog in fixed dark colors with a message body and no title. onDismiss serves the
 * optional cancel button as well as outside taps and back presses, while onConfirm runs only from
 * the confirm button. Neither callback hides the dialog; the caller must stop showing it.
 */
package com.solleren.app.ui.common

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 确认弹窗：showCancel 为 false 时只有确认按钮。 */
@Composable
fun ConfirmDialog(
    message: String,
    confirmText: String,
    showCancel: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text = message, color = Color(0xFFE5E7EB)) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(confirmText, color = Color(0xFFEC4899)) }
        },
        dismissButton = if (showCancel) {
            { TextButton(onClick = onDismiss) { Text("取消", color = Color(0xFF9CA3AF)) } }
        } else null,
        containerColor = Color(0xFF1A1A2E)
    )
}
