/*
 * Carries update details: version, download link, release notes and whether updating is forced.
 */
package com.solleren.app.data.api

data class AppVersionInfo(
    val hasUpdate: Boolean,
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String,
    val updateContent: String,
    val forceUpdate: Boolean
)
