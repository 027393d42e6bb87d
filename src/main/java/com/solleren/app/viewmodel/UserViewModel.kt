/*
 * Keeps the signed-in user, auth token and login flag as Compose-observable state and mirrors them
 * into the context's userDataStore preferences. On construction it loads any stored session in the
 * background. login, updateUser and updateUserEmail change memory first and persist afterwards in
 * viewModelScope; logout resets memory and clears storage. Login and logout also keep token, id
 * and username in the "app_prefs" SharedPreferences. refreshUser needs a current user and token,
 * and hands a fetched profile to updateUser, while storage and network failures are swallowed so
 * in-memory state stays as it was.
 */
package com.solleren.app.viewmodel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solleren.app.data.api.AuthService
import com.solleren.app.data.model.User
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class UserViewModel(private val context: Context) : ViewModel() {

    companion object {
        private val USER_ID_KEY = intPreferencesKey("user_id")
        private val USERNAME_KEY = stringPreferencesKey("username")
        private val EMAIL_KEY = stringPreferencesKey("email")
        private val TOKEN_KEY = stringPreferencesKey("token")
        private val MEMBER_LEVEL_KEY = intPreferencesKey("member_level")
        private val MEMBER_GROUP_NAME_KEY = stringPreferencesKey("member_group_name")
        private val MEMBER_EXPIRES_AT_KEY = stringPreferencesKey("member_expires_at")
        private val BALANCE_KEY = stringPreferencesKey("balance")
        private val COINS_KEY = intPreferencesKey("coins")
        private val AVATAR_KEY = stringPreferencesKey("avatar")
        private val CREATED_AT_KEY = stringPreferencesKey("created_at")
    }

    /**
     * Each backing property is Compose state, so composables reading the public getters recompose
     * when login, logout or updates assign them.
     */
    private var _currentUser by mutableStateOf<User?>(null)
    val currentUser: User? get() = _currentUser

    private var _isLoggedIn by mutableStateOf(false)
    val isLoggedIn: Boolean get() = _isLoggedIn

    private var _token by mutableStateOf<String?>(null)
    val token: String? get() = _token

    /**
     * The read is asynchronous, so isLoggedIn reads false and currentUser null until the stored
     * preferences have been loaded.
     */
    init {
        viewModelScope.launch {
            loadUserFromDataStore()
        }
    }

    /** Reads the stored session again (the Mine tab checks it each time it opens). */
    suspend fun checkLoginStatus() = loadUserFromDataStore()

    /**
     * Restores a session only when token, user id and username are all stored; if any is missing,
     * nothing is assigned and existing state is left as is, so this never logs anyone out.
     */
    private suspend fun loadUserFromDataStore() {
        try {
            val prefs = context.userDataStore.data.first()
            val savedToken = prefs[TOKEN_KEY]
            val savedUserId = prefs[USER_ID_KEY]
            val savedUsername = prefs[USERNAME_KEY]

            if (savedToken != null && savedUserId != null && savedUsername != null) {
                // Absent numeric fields fall back to zero: no stored member level or coins gives
                // 0, and no balance gives 0.0.
                _currentUser = User(
                    id = savedUserId,
                    username = savedUsername,
                    email = prefs[EMAIL_KEY],
                    memberLevel = prefs[MEMBER_LEVEL_KEY] ?: 0,
                    memberGroupName = prefs[MEMBER_GROUP_NAME_KEY],
                    memberExpiresAt = prefs[MEMBER_EXPIRES_AT_KEY],
                    balance = prefs[BALANCE_KEY]?.toDoubleOrNull() ?: 0.0,
                    coins = prefs[COINS_KEY] ?: 0,
                    avatar = prefs[AVATAR_KEY],
                    createdAt = prefs[CREATED_AT_KEY]
                )
                _token = savedToken
                _isLoggedIn = true
            }
        } catch (_: Exception) {
            // DataStore 读取失败，忽略
        }
    }

    /**
     * Observers see the logged-in state at once, before the background write has finished.
     */
    fun login(user: User, authToken: String) {
        _currentUser = user
        _token = authToken
        _isLoggedIn = true

        viewModelScope.launch {
            saveUserToDataStore(user, authToken)
        }
    }

    /**
     * Called by both login and updateUser with the token to store alongside the profile.
     */
    private suspend fun saveUserToDataStore(user: User, authToken: String) {
        try {
            // edit applies the whole block as one transaction, so required fields and optional
            // removals land together.
            context.userDataStore.edit { prefs ->
                prefs[USER_ID_KEY] = user.id
                prefs[USERNAME_KEY] = user.username
                prefs[TOKEN_KEY] = authToken
                prefs[MEMBER_LEVEL_KEY] = user.memberLevel
                prefs[BALANCE_KEY] = user.balance.toString()
                prefs[COINS_KEY] = user.coins
                // Optional fields are written only when non-null; a null removes any previously
                // stored value.
                user.email?.let { prefs[EMAIL_KEY] = it } ?: prefs.remove(EMAIL_KEY)
                user.memberGroupName?.let { prefs[MEMBER_GROUP_NAME_KEY] = it } ?: prefs.remove(MEMBER_GROUP_NAME_KEY)
                user.memberExpiresAt?.let { prefs[MEMBER_EXPIRES_AT_KEY] = it } ?: prefs.remove(MEMBER_EXPIRES_AT_KEY)
                user.avatar?.let { prefs[AVATAR_KEY] = it } ?: prefs.remove(AVATAR_KEY)
                user.createdAt?.let { prefs[CREATED_AT_KEY] = it } ?: prefs.remove(CREATED_AT_KEY)
            }

            // 同时保存一份到 SharedPreferences
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // Only token, id and username are mirrored here, under different key names than in
            // DataStore ("auth_token" versus "token"); apply writes them asynchronously.
            prefs.edit()
                .putString("auth_token", authToken)
                .putInt("user_id", user.id)
                .putString("username", user.username)
                .apply()
        } catch (_: Exception) {
            // 写入失败，忽略
        }
    }

    /**
     * Memory is reset synchronously, so the UI shows logged out even if the storage clear later
     * fails.
     */
    fun logout() {
        _currentUser = null
        _token = null
        _isLoggedIn = false

        viewModelScope.launch {
            clearUserFromDataStore()
        }
    }

    private suspend fun clearUserFromDataStore() {
        try {
            // clear empties every key in userDataStore, including any not listed in the companion
            // object.
            context.userDataStore.edit { prefs ->
                prefs.clear()
            }

            // 同时清除 SharedPreferences
            val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            prefs.edit()
                .remove("auth_token")
                .remove("user_id")
                .remove("username")
                .apply()
        } catch (_: Exception) {
            // 清除失败，忽略
        }
    }

    /**
     * With no token, as after logout, only the in-memory user changes and nothing is persisted.
     */
    fun updateUser(user: User) {
        _currentUser = user
        _token?.let { token ->
            viewModelScope.launch {
                saveUserToDataStore(user, token)
            }
        }
    }

    /**
     * Writes only the email key; the other stored fields and SharedPreferences are untouched.
     */
    fun updateUserEmail(email: String) {
        _currentUser = _currentUser?.copy(email = email)
        viewModelScope.launch {
            try {
                context.userDataStore.edit { prefs ->
                    prefs[EMAIL_KEY] = email
                }
            } catch (_: Exception) {
                // 保存失败，忽略
            }
        }
    }

    /**
     * Does nothing unless both a current user and a token exist.
     */
    fun refreshUser() {
        _currentUser?.id?.let { userId ->
            _token?.let { token ->
                viewModelScope.launch {
                    try {
                        // getProfile returns a Result; a failure keeps the current user, and the
                        // surrounding catch covers exceptions thrown outside the Result.
                        val result = AuthService.getProfile(token, userId)
                        result.onSuccess { user ->
                            updateUser(user)
                        }.onFailure {
                            // 刷新失败，保持当前用户
                        }
                    } catch (_: Exception) {
                        // 请求异常，保持当前用户
                    }
                }
            }
        }
    }
}
