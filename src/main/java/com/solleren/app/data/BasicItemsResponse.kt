/*
 * Top-level envelope of a basic-items reply: a required success flag plus optional message,
 * metadata and the item lists.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItemsResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("meta")
    val meta: BasicItemsMeta? = null,
    @SerializedName("data")
    val data: BasicItemsData? = null
)
