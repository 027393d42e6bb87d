/*
 * Shows a centred placeholder for pages that need a signed-in user: a grey title over a pink
 * button. The button only calls onLogin; how login is opened is up to the caller.
 */
package com.solleren.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Placeholder for pages that need a login: the title and a button that opens the login. */
@Composable
fun LoginPromptView(
    title: String,
    onLogin: () -> Unit,
    isDark: Boolean
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // isDark only switches the title's grey shade. The button colours are fixed in both
        // themes.
        Text(text = title, fontSize = 16.sp, color = if (isDark) Color(0xFFB0B0B0) else Color(0xFF666666))
        Spacer(modifier = Modifier.height(16.dp))
        // The container colour is overridden to the app's pink, and the label is set to white
        // explicitly to stay readable on it.
        Button(onClick = onLogin, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF4B8C))) {
            Text("去登录", color = Color.White)
        }
    }
}
