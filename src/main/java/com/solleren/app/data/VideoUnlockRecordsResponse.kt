package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 解锁视频记录分页响应
 */
data class VideoUnlockRecordsResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("items") val items: List<VideoUnlockRecordItem> = emptyList(),
    @SerializedName("hasMore") val hasMore: Boolean = false,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("perPage") val perPage: Int = 20
)
