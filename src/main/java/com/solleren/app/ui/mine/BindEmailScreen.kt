/*
 * Lets the signed-in user bind an email address to the account, or unbind the one already bound,
 * by requesting a verification code and then submitting it. The bound address comes from the
 * AuthViewModel's currentUser flow, and whether it is non-blank sets the screen's mode. That mode
 * locks the email input to the bound address, picks the code type "unbind" or "bind", and chooses
 * emailUnbind or emailBind on submit. sendCode and submit each launch a coroutine on the
 * composition's scope, call RetrofitClient.apiService, and write the outcome into the shared
 * message and messageType state shown under the inputs. After a submit that doesn't throw,
 * refreshUser is called, and the reloaded user can switch the mode on the next recomposition.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.EmailBindRequest
import com.solleren.app.data.EmailSendCodeRequest
import com.solleren.app.data.EmailUnbindRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BindEmailScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    // The flow is collected with a null initial value, so until it emits, the screen treats the
    // user as having no email and shows bind mode.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val scope = rememberCoroutineScope()

    // A missing email and an email of only spaces both become an empty string, so either one
    // counts as not bound.
    val boundEmail = user?.email?.trim().orEmpty()
    val isBound = boundEmail.isNotEmpty()

    // These states survive recomposition but not leaving the screen. They are used through .value
    // so the local functions below can write them.
    val inputEmail = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val message = remember { mutableStateOf<String?>(null) }
    // Only "success" is told apart: the message text is green for it and red for any other value.
    val messageType = remember { mutableStateOf("error") }
    val sendingCode = remember { mutableStateOf(false) }
    val submitting = remember { mutableStateOf(false) }
    // Seconds left before another code may be requested. At 0 the send button is free again.
    val cooldownLeft = remember { mutableStateOf(0) }

    // Keyed on boundEmail, so whenever the bound address changes, for example after refreshUser,
    // the locked input is refilled with it. When the address becomes empty after an unbind, the
    // input keeps its old text, which is now editable.
    LaunchedEffect(boundEmail) {
        if (isBound) inputEmail.value = boundEmail
    }

    // Keyed on cooldownLeft, so each write below cancels this effect at its next delay and starts
    // it again. The net rate is one tick per second. Trace: set to 60, wait 1s, write 59,
    // relaunch, wait 1s, write 58, and so on until 0, where the while condition fails at once and
    // the effect ends.
    LaunchedEffect(cooldownLeft.value) {
        while (cooldownLeft.value > 0) {
            delay(1000)
            // coerceAtLeast(0) keeps the counter from ever going below zero.
            cooldownLeft.value = (cooldownLeft.value - 1).coerceAtLeast(0)
        }
    }

    fun sendCode() {
        // Returns while a send request is still in flight, so repeated calls don't stack requests.
        if (sendingCode.value) return
        // The email is trimmed before both the empty check and the request, so surrounding spaces
        // are never sent.
        val email = inputEmail.value.trim()
        if (email.isEmpty()) {
            messageType.value = "error"
            message.value = "请输入邮箱"
            return
        }
        scope.launch {
            sendingCode.value = true
            try {
                // The code type follows the screen mode, so the server issues a code for the same
                // action that submit will perform.
                val type = if (isBound) "unbind" else "bind"
                val res = RetrofitClient.apiService.emailSendCode(
                    EmailSendCodeRequest(email = email, type = type)
                )
                // On success the 60-second cooldown starts, which disables the button and shows
                // the countdown. On failure the server's message is shown, or a fallback when it
                // is null, and no cooldown is set, so the user can retry at once.
                if (res.success) {
                    messageType.value = "success"
                    message.value = "验证码已发送"
                    cooldownLeft.value = 60
                } else {
                    messageType.value = "error"
                    message.value = res.message ?: "发送失败"
                }
            } catch (e: Exception) {
                // Any exception thrown by the call is reported with its message. A null message
                // appears as the text "null" through the string template.
                messageType.value = "error"
                message.value = "网络异常：${e.message}"
            } finally {
                // Runs on every path, including success, failure and a thrown exception, so the
                // send button cannot stay stuck in its sending state.
                sendingCode.value = false
            }
        }
    }

    // Both fields are required and checked in order, email first, so with both empty only the
    // email prompt is shown.
    fun submit() {
        if (submitting.value) return
        val email = inputEmail.value.trim()
        val c = code.value.trim()
        if (email.isEmpty()) {
            messageType.value = "error"
            message.value = "请输入邮箱"
            return
        }
        if (c.isEmpty()) {
            messageType.value = "error"
            message.value = "请输入验证码"
            return
        }

        scope.launch {
            submitting.value = true
            try {
                // isBound is the value from the composition that built the clicked button, which
                // matches the mode and label the user saw.
                if (isBound) {
                    val res = RetrofitClient.apiService.emailUnbind(
                        EmailUnbindRequest(email = email, code = c)
                    )
                    if (res.success) {
                        messageType.value = "success"
                        message.value = "解绑成功"
                    } else {
                        messageType.value = "error"
                        message.value = res.message ?: "解绑失败"
                    }
                } else {
                    val res = RetrofitClient.apiService.emailBind(
                        EmailBindRequest(email = email, code = c)
                    )
                    if (res.success) {
                        messageType.value = "success"
                        message.value = "绑定成功"
                    } else {
                        messageType.value = "error"
                        message.value = res.message ?: "绑定失败"
                    }
                }
                // Called after either branch, even when the server reported failure, but skipped
                // when the call threw. After a successful bind or unbind, the reloaded user
                // changes boundEmail and the whole screen switches mode.
                authViewModel.refreshUser()
            } catch (e: Exception) {
                // Covers both the network call and refreshUser, since both sit inside the same try
                // block.
                messageType.value = "error"
                message.value = "网络异常：${e.message}"
            } finally {
                submitting.value = false
            }
        }
    }

    Scaffold(
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .background(MineColors.Background)
                    .border(1.dp, Color.White.copy(alpha = 0.06f))
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.Center
            ) {
                // The weighted title takes the space between the back button and the fixed 36dp
                // spacer, which sits opposite the button so the title lands near the bar's center.
                Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.CenterVertically) {
                    BackArrowButton(onClick = onBack, tint = Color.White)
                    Text(
                        text = "绑定邮箱",
                        modifier = Modifier.weight(1f),
                        color = Color(0xFFF5F5F5),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.ExtraBold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.width(36.dp))
                }
            }
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // In unbind mode this shows the bound address, and in bind mode it shows a hint
            // instead.
            Text(
                text = if (isBound) "当前已绑定：$boundEmail" else "未绑定邮箱，绑定后可用于接收验证码",
                color = Color(0xFF9CA3AF),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )

            // Disabled in unbind mode, so the request always uses the bound address filled in by
            // the LaunchedEffect. The disabled text and container colours keep that address
            // readable.
            OutlinedTextField(
                value = inputEmail.value,
                onValueChange = { inputEmail.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 46.dp),
                enabled = !isBound,
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                placeholder = { Text("请输入邮箱") },
                textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    disabledTextColor = Color.White.copy(alpha = 0.9f),
                    focusedContainerColor = if (isBound) Color(0xFF0F172A) else Color(0xFF111827),
                    unfocusedContainerColor = if (isBound) Color(0xFF0F172A) else Color(0xFF111827),
                    disabledContainerColor = Color(0xFF0F172A),
                    cursorColor = Color(0xFFF472B6),
                    focusedBorderColor = Color(0xFF404040),
                    unfocusedBorderColor = Color(0xFF404040),
                    disabledBorderColor = Color(0xFF404040)
                )
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The code is stored exactly as typed and only trimmed inside submit.
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it },
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 46.dp),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    placeholder = { Text("验证码") },
                    textStyle = LocalTextStyle.current.copy(color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF111827),
                        unfocusedContainerColor = Color(0xFF111827),
                        cursorColor = Color(0xFFF472B6),
                        focusedBorderColor = Color(0xFF404040),
                        unfocusedBorderColor = Color(0xFF404040)
                    )
                )

                // Enabled only when no send is in flight and the cooldown has reached 0. The
                // container colour repeats the same condition.
                Button(
                    onClick = ::sendCode,
                    modifier = Modifier
                        .width(128.dp)
                        .height(46.dp),
                    enabled = !sendingCode.value && cooldownLeft.value <= 0,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (!sendingCode.value && cooldownLeft.value <= 0) Color(0xFF60A5FA) else Color(0xFF334155),
                        contentColor = Color.White,
                        disabledContainerColor = Color(0xFF334155),
                        disabledContentColor = Color.White
                    )
                ) {
                    // The countdown takes precedence over the sending label, so with cooldownLeft
                    // at 42 the button reads "42s". Both states rarely overlap, because the
                    // cooldown is set just before sendingCode is cleared.
                    Text(
                        text = when {
                            cooldownLeft.value > 0 -> "${cooldownLeft.value}s"
                            sendingCode.value -> "发送中..."
                            else -> "发送验证码"
                        },
                        fontSize = 14.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // Shown only when non-empty. Nothing here clears it, so the last result stays visible
            // until the next action replaces it.
            if (!message.value.isNullOrEmpty()) {
                Text(
                    text = message.value ?: "",
                    color = if (messageType.value == "success") Color(0xFF10B981) else Color(0xFFEF4444),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // Disabled only while a submit is running. Empty fields are caught inside submit,
            // which then shows a prompt.
            Button(
                onClick = ::submit,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                enabled = !submitting.value,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (submitting.value) Color(0xFF9CA3AF) else if (isBound) Color(0xFFEF4444) else Color(0xFFF472B6),
                    contentColor = Color.White,
                    disabledContainerColor = Color(0xFF9CA3AF),
                    disabledContentColor = Color.White
                )
            ) {
                Text(
                    text = when {
                        // The in-progress label takes precedence over the mode label while a
                        // request runs.
                        submitting.value -> "处理中..."
                        isBound -> "解绑邮箱"
                        else -> "确认绑定"
                    },
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}
