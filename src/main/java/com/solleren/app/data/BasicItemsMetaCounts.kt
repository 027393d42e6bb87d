/*
 * Per-type counts in the metadata, read from the slider and icon keys.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItemsMetaCounts(
    @SerializedName("slider")
    val slider: Int = 0,
    @SerializedName("icon")
    val icon: Int = 0
)
