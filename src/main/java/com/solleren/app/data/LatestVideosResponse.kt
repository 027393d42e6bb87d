/*
 * Holds one page of a paged video listing read via Gson names; hasMore says whether a page after
 * page exists.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class LatestVideosResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("hasMore") val hasMore: Boolean = false,
    @SerializedName("videos") val videos: List<Video> = emptyList()
)
