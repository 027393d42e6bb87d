/*
 * Error details nested in the metadata: an optional code and message, both nullable.
 */
package com.solleren.app.data

import com.google.gson.annotations.SerializedName

data class BasicItemsMetaError(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("message")
    val message: String? = null
)
