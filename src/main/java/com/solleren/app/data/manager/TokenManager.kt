package com.solleren.app.data.manager

import android.content.Context

/** Reads the login token UserViewModel keeps in the "app_prefs" SharedPreferences. */
class TokenManager(private val context: Context) {
    fun getToken(): String? =
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString("auth_token", null)
}
