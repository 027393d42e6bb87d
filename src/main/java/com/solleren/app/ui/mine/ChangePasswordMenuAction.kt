/*
 * Click handler that closes the settings menu and, when a user is loaded, opens
 * ChangePasswordActivity with that user's id.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import com.solleren.app.ui.auth.ChangePasswordActivity

internal class ChangePasswordMenuAction(
    private val showSettingsMenuState: MutableState<Boolean>,
    private val userState: State<User?>,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        showSettingsMenuState.value = false
        // With no user in the state nothing is launched, but the menu has already been closed.
        userState.value?.let { user ->
            context.startActivity(Intent(context, ChangePasswordActivity::class.java).apply {
                putExtra("userId", user.id)
            })
        }
    }
}
