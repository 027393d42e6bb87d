/*
 * Gates an action behind login, reading the login state once at call time.
 */
package com.solleren.app.ui.auth

import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.flow.first

/**
 * 需要登录的操作：已登录时直接执行 action，未登录时提示并打开登录页（action 不执行）。
 */
suspend fun runLoginRequired(
    context: Context,
    authViewModel: AuthViewModel,
    action: suspend () -> Unit
) {
    // first() takes the current value and does not keep watching the flow.
    if (authViewModel.isLoggedIn.first()) {
        action()
    } else {
        Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show()
        context.startActivity(Intent(context, AuthActivity::class.java))
    }
}
