package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * 解锁记录列表响应
 */
data class UnlockRecordsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("items") val items: List<UnlockRecord>,
    @SerializedName("hasMore") val hasMore: Boolean,
    @SerializedName("page") val page: Int,
    @SerializedName("pageSize") val pageSize: Int
)
