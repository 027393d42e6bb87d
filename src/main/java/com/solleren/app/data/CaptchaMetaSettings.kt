/*
 * Holds an optional list of strings under the key human_verify_scenes, null by default.
 */
package com.solleren.app.data

data class CaptchaMetaSettings(
    val human_verify_scenes: List<String>? = null
)
