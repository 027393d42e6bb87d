/*
 * Asks a signed-out user to log in. The confirm button calls onNavigateToAuth, and the cancel
 * button calls onDismiss.
 */
package com.solleren.app.ui.auth

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.graphics.Color
import com.solleren.app.ui.theme.primary

/**
 * 登录提示弹窗：未登录时点击需要登录的入口弹出，"去登录" 打开登录页。
 */
@Composable
fun AuthDialog(
    onDismiss: () -> Unit,
    onNavigateToAuth: () -> Unit,
    authViewModel: AuthViewModel
) {
    // 弹窗出现时预热验证码设置，登录页打开更快
    LaunchedEffect(Unit) {
        // Keyed on Unit, so it runs once each time the dialog enters composition.
        authViewModel.warmUpCaptchaSettings()
    }
    // Tapping outside or pressing back calls the same onDismiss as the cancel button.
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = Color(0xFF1A1A1A),
        title = { Text("提示", color = Color.White) },
        text = { Text("请先登录后再继续操作", color = Color(0xFF9CA3AF)) },
        confirmButton = {
            TextButton(onClick = onNavigateToAuth) {
                Text("去登录", color = primary)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("取消", color = Color(0xFF9CA3AF))
            }
        }
    )
}
