/*
 * Login credentials with optional captcha and client details; platform defaults to "APK", other
 * extras to null.
 */
package com.solleren.app.data

data class LoginRequest(
    val username: String,
    val password: String,
    val captcha: String?,
    val captchaSession: String? = null,
    val platform: String = "APK",
    val platformVersion: String? = null,
    val appVersion: String? = null,
    val deviceType: String? = null
)
