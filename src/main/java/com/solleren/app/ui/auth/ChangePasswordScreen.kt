/*
 * Collects the current password and the new one twice, then passes all three with the user id to
 * AuthViewModel.changePassword. The screen runs no checks of its own and waits for the callback.
 * On success it shows a toast and goes back; on failure it shows the returned message under the
 * fields.
 */
package com.solleren.app.ui.auth

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solleren.app.ui.theme.Background
import com.solleren.app.ui.theme.primary

/**
 * 修改密码页：规则（不能为空、两次一致、至少6位）由 AuthViewModel.changePassword 检查。
 */
@Composable
fun ChangePasswordScreen(
    userId: Int,
    onBack: () -> Unit,
    authViewModel: AuthViewModel = viewModel()
) {
    // The context is captured here for the toasts shown inside the async callback.
    val context = LocalContext.current
    // Field values are sent exactly as typed, and nothing is trimmed.
    var currentPassword by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // Disables the button from the tap until changePassword calls back, whether the change
    // succeeded or not.
    var submitting by remember { mutableStateOf(false) }
    // A null value hides the error line, and it is cleared on each submit so an old error does not
    // linger.
    var message by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        TextButton(onClick = onBack) {
            Text("返回", color = Color(0xFF9CA3AF))
        }
        Text("修改密码", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = currentPassword,
            onValueChange = { currentPassword = it },
            label = { Text("当前密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = newPassword,
            onValueChange = { newPassword = it },
            label = { Text("新密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        OutlinedTextField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it },
            label = { Text("确认新密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
        message?.let { Text(it, color = Color(0xFFFF5252), fontSize = 13.sp) }
        // Each tap calls changePassword, so validation is left to the view model and its answer
        // comes back through the callback.
        Button(
            onClick = {
                submitting = true
                message = null
                authViewModel.changePassword(userId, currentPassword, newPassword, confirmPassword) { ok, msg ->
                    submitting = false
                    // ok alone decides the branch, and msg may be null in either case.
                    if (ok) {
                        // When the view model gives no message, a default success text is shown.
                        Toast.makeText(context, msg ?: "密码修改成功", Toast.LENGTH_SHORT).show()
                        // The screen goes back right after the toast, so the fields never need
                        // clearing.
                        onBack()
                    } else {
                        // A null msg on failure clears the error line, which leaves no visible
                        // error while the button re-enables.
                        message = msg
                    }
                }
            },
            enabled = !submitting,
            colors = ButtonDefaults.buttonColors(containerColor = primary),
            modifier = Modifier.fillMaxWidth().height(48.dp)
        ) {
            Text("确认修改", color = Color.White)
        }
    }
}
