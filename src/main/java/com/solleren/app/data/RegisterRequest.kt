/*
 * Holds registration credentials, an optional captcha and session, and client details; platform is
 * "APK" unless the caller passes another value.
 */
package com.solleren.app.data

data class RegisterRequest(
    val username: String,
    val password: String,
    val captcha: String?,
    val captchaSession: String? = null,
    val platform: String = "APK",
    val platformVersion: String? = null,
    val appVersion: String? = null,
    val deviceType: String? = null
)
