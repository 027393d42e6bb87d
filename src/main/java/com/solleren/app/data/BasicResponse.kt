/*
 * Generic success-and-message result; with no @SerializedName, JSON keys must match the property
 * names.
 */
package com.solleren.app.data

data class BasicResponse(
    val success: Boolean,
    val message: String?,
    val isFavorited: Boolean = false // 用于favorite操作的状态标识
)
