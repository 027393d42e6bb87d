/*
 * Hot-videos response carrying a success flag, an optional message and a list of Video items.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class HotVideosResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("videos") val videos: List<Video> = emptyList(),
)
