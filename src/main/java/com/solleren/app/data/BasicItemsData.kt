/*
 * Holds the two item lists of a response, sliders and icons, under their own JSON keys.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItemsData(
    @SerializedName("sliders")
    val sliders: List<BasicItem> = emptyList(),
    @SerializedName("icons")
    val icons: List<BasicItem> = emptyList()
)
