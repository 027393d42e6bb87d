/*
 * Shows a login and register form whose captcha field depends on settings that AuthViewModel loads
 * once the screen appears. A random session id ties the captcha image to the submitted request,
 * and a new id is made on each settings change or image tap. A valid tap disables the button until
 * the success callback runs or the view model posts an error message.
 */
package com.solleren.app.ui.auth

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solleren.app.config.AppConfig
import com.solleren.app.ui.theme.AixvTheme
import com.solleren.app.ui.theme.Background
import com.solleren.app.ui.theme.primary
import java.util.UUID

/**
 * 登录 / 注册页：由 AuthDialog 的 "去登录" 打开，成功后关闭回到原页面。
 */
class AuthActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AixvTheme {
                // Success and back both just close the activity, which returns to whatever opened
                // it.
                AuthScreen(onBack = { finish() }, onAuthSuccess = { finish() })
            }
        }
    }
}

/**
 * The view model defaults to the one from the nearest ViewModelStoreOwner, so inside AuthActivity
 * it is that activity's instance.
 */
@Composable
fun AuthScreen(
    onBack: () -> Unit,
    onAuthSuccess: () -> Unit,
    authViewModel: AuthViewModel = viewModel()
) {
    val context = LocalContext.current
    val captchaSettings by authViewModel.captchaSettings.collectAsState()
    val captchaSession by authViewModel.captchaSession.collectAsState()
    val errorMessage by authViewModel.errorMessage.collectAsState()
    // Tab 0 is login and tab 1 is register, and switching tabs keeps whatever was typed.
    var selectedTab by remember { mutableIntStateOf(0) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var captcha by remember { mutableStateOf("") }
    // This flag is true from a valid tap until success or an error message arrives, and it
    // disables the button to block double submits.
    var submitting by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once when the screen first composes and not on recomposition.
    LaunchedEffect(Unit) {
        authViewModel.loadCaptchaSettings()
    }
    // 验证码开启时为本页生成一个会话ID：验证码图片按它取，登录/注册请求也带上它
    LaunchedEffect(captchaSettings) {
        // No session is set until settings load. After that, each new settings value issues a
        // fresh id, or null when captcha is off.
        val settings = captchaSettings ?: return@LaunchedEffect
        authViewModel.updateCaptchaSession(
            if (settings.enabled) UUID.randomUUID().toString() else null
        )
    }
    LaunchedEffect(errorMessage) {
        // The error clears the busy flag because only the success path has a callback here.
        if (errorMessage != null) submitting = false
    }

    // Null settings count as captcha off, so the captcha row stays hidden while settings load.
    val captchaEnabled = captchaSettings?.enabled == true
    val isLogin = selectedTab == 0

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Background)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TextButton(onClick = onBack, modifier = Modifier.align(Alignment.Start)) {
            Text("返回", color = Color(0xFF9CA3AF))
        }
        Text(
            text = if (isLogin) "登录" else "注册",
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(16.dp))
        // The tab highlight follows selectedTab, and the title, button label and chosen request
        // all switch on isLogin.
        TabRow(selectedTabIndex = selectedTab, containerColor = Background, contentColor = primary) {
            Tab(selected = isLogin, onClick = { selectedTab = 0 }, text = { Text("登录") })
            Tab(selected = !isLogin, onClick = { selectedTab = 1 }, text = { Text("注册") })
        }
        Spacer(Modifier.height(16.dp))
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("用户名") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("密码") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            // The captcha row exists only when captcha is enabled, and when it is disabled the
            // typed captcha is not sent.
            if (captchaEnabled) {
                // While the session is null the image has no URL and nothing loads. The URL
                // changes with every new id, which makes the image reload.
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = captcha,
                        onValueChange = { captcha = it },
                        label = { Text("验证码") },
                        singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                    // 点击图片换一个新的验证码（新的会话ID）
                    AsyncImage(
                        model = captchaSession?.let { "${AppConfig.API_BASE_URL}/api/auth/captcha?session=$it" },
                        contentDescription = "验证码图片",
                        modifier = Modifier.size(100.dp, 40.dp).clickable { authViewModel.updateCaptchaSession(UUID.randomUUID().toString()) }
                    )
                }
            }
            // Shows the view model's latest error until that value changes.
            errorMessage?.let {
                Text(text = it, color = Color(0xFFFF5252), fontSize = 13.sp)
            }
            // onSuccess resets the busy flag before closing, and its toast text follows the tab
            // that was selected at tap time.
            Button(
                onClick = {
                    if (username.isBlank() || password.isBlank()) {
                        // The blank check stops the request before submitting is set, so the
                        // button stays enabled.
                        Toast.makeText(context, "请输入用户名和密码", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    submitting = true
                    val captchaValue = if (captchaEnabled) captcha else null
                    val onSuccess = {
                        submitting = false
                        Toast.makeText(context, if (isLogin) "登录成功" else "注册成功", Toast.LENGTH_SHORT).show()
                        onAuthSuccess()
                    }
                    if (isLogin) {
                        // Only the username is trimmed; the password is sent exactly as typed.
                        authViewModel.login(username.trim(), password, captchaValue, onSuccess)
                    } else {
                        // Register takes the same arguments and success callback as login.
                        authViewModel.register(username.trim(), password, captchaValue, onSuccess)
                    }
                },
                enabled = !submitting,
                colors = ButtonDefaults.buttonColors(containerColor = primary),
                modifier = Modifier.fillMaxWidth().height(48.dp)
            ) {
                Text(if (isLogin) "登录" else "注册", color = Color.White)
            }
        }
    }
}
