/*
 * Gson fills the reply's success flag, optional recommended-app list and optional message from
 * their JSON keys.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class RecommendAppsResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("data")
    val data: List<RecommendApp>? = null,

    @SerializedName("message")
    val message: String? = null
)
