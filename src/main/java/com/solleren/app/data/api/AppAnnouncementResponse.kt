/*
 * Gson fills these three fields from the announcement JSON using the serialized key names.
 */
package com.solleren.app.data.api

import com.google.gson.annotations.SerializedName

data class AppAnnouncementResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("hasAnnouncement") val hasAnnouncement: Boolean,
    @SerializedName("announcement") val announcement: String
)
