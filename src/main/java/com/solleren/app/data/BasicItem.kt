/*
 * Gson binds each property of one JSON item to the key named in its @SerializedName annotation: an
 * id, title, cover and link URLs, and a sort order.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("title")
    val title: String = "",
    @SerializedName("coverUrl")
    val coverUrl: String = "",
    @SerializedName("linkUrl")
    val linkUrl: String = "",
    @SerializedName("sortOrder")
    val sortOrder: Int = 0
)
