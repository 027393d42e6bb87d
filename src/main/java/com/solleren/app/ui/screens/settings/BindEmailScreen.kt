/*
 * Shows a form that binds an email address to the account, or unbinds the one already bound, using
 * a verification code sent through AuthService. BindEmailScreen keeps all form state in remembered
 * MutableState objects. It passes those same objects to sendCode and handleSubmit, which check the
 * input, launch the network call on the screen's coroutine scope and write the results back into
 * the state, so the form recomposes. The intended order is to request a code, type it in, then
 * submit, but submitting does not check that a code was ever requested. After a successful submit
 * the screen waits one second, then calls onSuccess and then onBack.
 */
package com.solleren.app.ui.screens.settings

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.api.AuthService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BindEmailScreen(
    token: String,
    currentEmail: String?,
    onBack: () -> Unit,
    onSuccess: () -> Unit
) {
    // An empty value or the literal "null" counts as no bound email
    val validEmail = currentEmail.takeIf { !it.isNullOrEmpty() && it != "null" }
    // isBound sets the mode for the whole screen: it locks the email field, picks the "unbind"
    // purpose when a code is requested and chooses the submit button label.
    val isBound = validEmail != null

    // remember has no key here, so these values are created once, on first composition; if
    // currentEmail changes later, isBound is recomputed but the text already held in email stays
    // the same.
    val email = remember { mutableStateOf(validEmail.orEmpty()) }
    val code = remember { mutableStateOf("") }
    val isSendingCode = remember { mutableStateOf(false) }
    val countdown = remember { mutableStateOf(0) }
    val message = remember { mutableStateOf<String?>(null) }
    val isSuccess = remember { mutableStateOf(false) }
    val isSubmitting = remember { mutableStateOf(false) }
    // Coroutines launched from this scope are cancelled when the screen leaves composition, and
    // that also stops a running countdown.
    val coroutineScope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("绑定邮箱") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)
        ) {
            Text(
                text = if (isBound && validEmail != null) "当前已绑定: $validEmail" else "未绑定邮箱，绑定后可用于接收验证码",
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp)
            )

            Spacer(modifier = Modifier.height(24.dp))

            OutlinedTextField(
                value = email.value,
                onValueChange = { email.value = it },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isBound,
                label = { Text("邮箱地址") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = MaterialTheme.colorScheme.primary,
                    unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
                )
            )

            Spacer(modifier = Modifier.height(16.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it },
                    modifier = Modifier.weight(1f),
                    label = { Text("验证码") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = MaterialTheme.colorScheme.primary,
                        unfocusedBorderColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.2f)
                    )
                )
                Button(
                    onClick = {
                        sendCode(coroutineScope, email, message, isSuccess, isSendingCode, token, isBound, countdown)
                    },
                    modifier = Modifier.height(56.dp).width(120.dp),
                    enabled = !isSendingCode.value && countdown.value == 0,
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        disabledContainerColor = Color(0xFF9CA3AF)
                    )
                ) {
                    Text(
                        text = if (isSendingCode.value) "发送中..." else if (countdown.value > 0) "${countdown.value}s" else "获取验证码",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium.copy(fontSize = 14.sp)
                    )
                }
            }

            // message holds both success and error text; isSuccess picks green for success and the
            // theme's error color otherwise, and setting message to null hides both the text and
            // its spacer.
            message.value?.let {
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = it,
                    color = if (isSuccess.value) Color(0xFF10B981) else MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 14.sp)
                )
            }

            Spacer(modifier = Modifier.height(24.dp))

            Button(
                onClick = {
                    handleSubmit(coroutineScope, email, message, isSuccess, code, isSubmitting, token, onSuccess, onBack)
                },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = !isSubmitting.value,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFFF472B6),
                    disabledContainerColor = Color(0xFF9CA3AF)
                )
            ) {
                Text(
                    text = if (isSubmitting.value) "处理中..." else if (isBound) "解绑邮箱" else "确认绑定",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyLarge.copy(fontSize = 16.sp, fontWeight = FontWeight.Medium)
                )
            }
        }
    }
}

/**
 * The address is checked locally before any network call: a blank or badly formed address sets an
 * error message and returns without touching isSendingCode, so the button stays enabled.
 */
private fun sendCode(
    scope: CoroutineScope,
    email: MutableState<String>,
    message: MutableState<String?>,
    isSuccess: MutableState<Boolean>,
    isSendingCode: MutableState<Boolean>,
    token: String,
    isBound: Boolean,
    countdown: MutableState<Int>
) {
    if (email.value.isBlank()) { message.value = "请输入邮箱地址"; isSuccess.value = false; return }
    // Patterns.EMAIL_ADDRESS is Android's built-in address pattern, and matches() requires the
    // whole string to fit it, not just a part.
    if (!Patterns.EMAIL_ADDRESS.matcher(email.value).matches()) { message.value = "邮箱格式不正确"; isSuccess.value = false; return }

    isSendingCode.value = true
    // Clearing the message hides any earlier result while the new request runs.
    message.value = null
    scope.launch {
        try {
            // On success, run a 60 second countdown before another code can be requested
            AuthService.sendEmailCode(token, email.value, if (isBound) "unbind" else "bind")
                .onSuccess { message.value = it; isSuccess.value = true; isSendingCode.value = false; countdown.value = 60; while (countdown.value > 0) { delay(1000); countdown.value -= 1 } }
                .onFailure { message.value = it.message ?: "发送失败"; isSuccess.value = false }
            // The countdown loop runs inside onSuccess on this same coroutine, so this line is
            // reached only once the countdown has reached 0, or straight after a failed result.
            isSendingCode.value = false
        } catch (e: Exception) { message.value = "网络错误"; isSuccess.value = false; isSendingCode.value = false }
    }
}

/**
 * Requires a non-blank email and code, then sends both to AuthService.bindEmail; the code's format
 * is not checked here.
 */
private fun handleSubmit(
    scope: CoroutineScope,
    email: MutableState<String>,
    message: MutableState<String?>,
    isSuccess: MutableState<Boolean>,
    code: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    token: String,
    onSuccess: () -> Unit,
    onBack: () -> Unit
) {
    if (email.value.isBlank()) { message.value = "请输入邮箱地址"; isSuccess.value = false; return }
    if (code.value.isBlank()) { message.value = "请输入验证码"; isSuccess.value = false; return }

    // isSubmitting disables the submit button and changes its label until the call returns, so a
    // second tap cannot start a parallel request.
    isSubmitting.value = true
    message.value = null
    scope.launch {
        try {
            // On success, the returned message is shown for one second before onSuccess and then
            // onBack run. On a failed Result, its exception message is shown, or a fallback text
            // if that is null. If the call throws, a network error is shown. All three paths clear
            // isSubmitting.
            AuthService.bindEmail(token, email.value, code.value)
                .onSuccess { msg -> message.value = msg; isSuccess.value = true; isSubmitting.value = false; delay(1000); onSuccess(); onBack() }
                .onFailure { message.value = it.message ?: "操作失败"; isSuccess.value = false; isSubmitting.value = false }
        } catch (e: Exception) { message.value = "网络错误"; isSuccess.value = false; isSubmitting.value = false }
    }
}
