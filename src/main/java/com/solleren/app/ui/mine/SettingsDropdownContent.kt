/*
 * Builds the settings dropdown body: a bind-email item, a change-password item and a red log-out
 * item, separated by faint dividers. Each item's click goes to a small handler object. Every
 * handler receives the shared showSettingsMenuState flag, so any click closes the menu before or
 * alongside its own action. The user state, context and AuthViewModel are passed through to the
 * handlers that need them.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.solleren.app.data.User
import com.solleren.app.ui.auth.AuthViewModel

internal class SettingsDropdownContent(
    private val showSettingsMenuState: MutableState<Boolean>,
    private val onNavigateToBindEmail: () -> Unit,
    private val userState: State<User?>,
    private val context: Context,
    private val authViewModel: AuthViewModel,
    private val onLogout: () -> Unit
) {
    @Composable
    operator fun invoke(
        dropdownMenu: ColumnScope
    ) {
        DropdownMenuItem(
            text = {
                androidx.compose.material3.Text("绑定邮箱", color = Color.White, fontSize = 14.sp)
            },
            onClick = remember(showSettingsMenuState, onNavigateToBindEmail) {
                BindEmailMenuAction(onNavigateToBindEmail, showSettingsMenuState)
            }
        )

        // Divider at 6% white alpha, giving only a faint line between items.
        Divider(color = Color.White.copy(alpha = 0.06f))

        // This handler is not remembered, so a new instance is built on every recomposition; it
        // reads the current user only when clicked.
        DropdownMenuItem(
            text = { androidx.compose.material3.Text("修改密码", color = Color.White, fontSize = 14.sp) },
            onClick = ChangePasswordMenuAction(showSettingsMenuState, userState, context)
        )

        Divider(color = Color.White.copy(alpha = 0.06f))

        // Drawn in red; a click closes the menu, logs out through the view model, and then calls
        // onLogout.
        DropdownMenuItem(
            text = { androidx.compose.material3.Text("退出登录", color = Color.Red, fontSize = 14.sp) },
            onClick = LogoutMenuAction(authViewModel, onLogout, showSettingsMenuState)
        )
    }
}
