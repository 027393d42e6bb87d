/*
 * Keeps the signed-in user's profile and auth token in one Preferences DataStore and exposes them
 * as flows. The read functions map each snapshot of the store: isLoggedIn and getAuthToken look at
 * the token, and getCurrentUser rebuilds a User from the profile keys. The suspend writers each
 * run one edit transaction. saveUser and saveToken touch separate keys, so they can be called in
 * either order, while clearUser wipes everything.
 */
package com.solleren.app.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.solleren.app.data.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate gives one store named user_repository, so every UserRepository instance reads and
 * writes the same data.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_repository")

class UserRepository(private val context: Context) {
    // These key names are what is stored on disk, so renaming one leaves values saved under the
    // old name unread.
    companion object {
        private val USER_ID = intPreferencesKey("user_id")
        private val TOKEN = stringPreferencesKey("token")
        private val USERNAME = stringPreferencesKey("username")
        private val EMAIL = stringPreferencesKey("email")
        private val BALANCE = doublePreferencesKey("balance")
        private val COINS = intPreferencesKey("coins")
        private val MEMBER_LEVEL = intPreferencesKey("member_level")
        private val MEMBER_GROUP_NAME = stringPreferencesKey("member_group_name")
        private val MEMBER_EXPIRES_AT = stringPreferencesKey("member_expires_at")
        private val EMAIL_VERIFIED = booleanPreferencesKey("email_verified")
    }

    fun isLoggedIn(): Flow<Boolean> = context.dataStore.data.map { prefs ->
        val userId = prefs[USER_ID]
        val token = prefs[TOKEN]
        // Needs both a positive id and a non-blank token, whereas getCurrentUser() needs only the id,
        // so a user can be present while logged out.
        userId != null && userId > 0 && !token.isNullOrBlank()
    }

    // A blank stored token comes back as null, matching the blank check in isLoggedIn().
    fun getAuthToken(): Flow<String?> = context.dataStore.data.map { prefs ->
        prefs[TOKEN]?.takeIf { it.isNotBlank() }
    }

    fun getCurrentUser(): Flow<User?> = context.dataStore.data.map { prefs ->
        val userId = prefs[USER_ID]
        // An id of zero or below counts as no user, so a User saved with id 0 reads back as null.
        if (userId != null && userId > 0) {
            // Missing keys fall back to an empty username, 0.0 balance, 0 coins and level 0, while
            // the nullable fields stay null.
            User(
                id = userId,
                username = prefs[USERNAME] ?: "",
                email = prefs[EMAIL],
                balance = prefs[BALANCE] ?: 0.0,
                coins = prefs[COINS] ?: 0,
                memberLevel = prefs[MEMBER_LEVEL] ?: 0,
                memberGroupName = prefs[MEMBER_GROUP_NAME],
                memberExpiresAt = prefs[MEMBER_EXPIRES_AT],
                isEmailVerified = prefs[EMAIL_VERIFIED]
            )
        } else {
            null
        }
    }

    // Only profile keys are written and the token is left alone, so saving a user neither logs in
    // nor logs out.
    suspend fun saveUser(user: User) {
        context.dataStore.edit { prefs ->
            prefs[USER_ID] = user.id
            prefs[USERNAME] = user.username
            // A null value removes its key, so a value left by an earlier user does not survive
            // the save.
            if (user.email != null) prefs[EMAIL] = user.email else prefs.remove(EMAIL)
            prefs[BALANCE] = user.balance
            prefs[COINS] = user.coins
            prefs[MEMBER_LEVEL] = user.memberLevel
            if (user.memberGroupName != null) prefs[MEMBER_GROUP_NAME] = user.memberGroupName else prefs.remove(MEMBER_GROUP_NAME)
            if (user.memberExpiresAt != null) prefs[MEMBER_EXPIRES_AT] = user.memberExpiresAt else prefs.remove(MEMBER_EXPIRES_AT)
            if (user.isEmailVerified != null) prefs[EMAIL_VERIFIED] = user.isEmailVerified else prefs.remove(EMAIL_VERIFIED)
        }
    }

    suspend fun saveToken(token: String?) {
        context.dataStore.edit { prefs ->
            val normalized = token?.trim()
            // A null, empty or whitespace-only token removes the key, so getAuthToken() gives null and
            // isLoggedIn() gives false.
            if (!normalized.isNullOrEmpty()) {
                prefs[TOKEN] = normalized
            } else {
                prefs.remove(TOKEN)
            }
        }
    }

    suspend fun clearUser() {
        // Every key is removed, the token included, so isLoggedIn() turns false and
        // getCurrentUser() gives null.
        context.dataStore.edit { prefs ->
            prefs.clear()
        }
    }
}
