/*
 * Gson-mapped play result holding a success flag, an optional message and the video detail.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * Video stays nullable whatever success says.
 */
data class VideoPlayResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("video")
    val video: VideoPlayDetail?
)
