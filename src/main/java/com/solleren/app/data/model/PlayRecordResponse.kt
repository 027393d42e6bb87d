/*
 * Wraps one page of play records; hasMore tells a paging caller whether to request the next page.
 */
package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

data class PlayRecordResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("items") val items: List<PlayRecord>,
    @SerializedName("hasMore") val hasMore: Boolean,
    @SerializedName("page") val page: Int
)
