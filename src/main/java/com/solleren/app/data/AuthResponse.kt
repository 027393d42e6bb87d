/*
 * Authentication result with optional token, user, forceLogout flag and code.
 */
package com.solleren.app.data

data class AuthResponse(
    val success: Boolean,
    val message: String?,
    val token: String? = null,
    val user: User?,
    val forceLogout: Boolean? = null,
    val code: String? = null
)
