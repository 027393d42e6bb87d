/*
 * Update check result; every version detail is optional and nullable, and forceUpdate defaults to
 * false.
 */
package com.solleren.app.data

data class AppVersionResponse(
    val success: Boolean,
    val hasUpdate: Boolean,
    val message: String? = null,
    val versionCode: Int? = null,
    val versionName: String? = null,
    val downloadUrl: String? = null,
    val updateContent: String? = null,  // 更新内容文案
    val forceUpdate: Boolean = false
)
