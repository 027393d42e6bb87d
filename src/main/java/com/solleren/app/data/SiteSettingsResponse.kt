/*
 * Wraps a settings fetch as a success flag plus settings that may be null.
 */
package com.solleren.app.data

data class SiteSettingsResponse(
    val success: Boolean,
    val data: SiteSettings?
)
