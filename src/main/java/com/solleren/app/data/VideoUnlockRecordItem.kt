package com.solleren.app.data

import com.google.gson.annotations.SerializedName

/**
 * 解锁视频记录项
 */
data class VideoUnlockRecordItem(
    @SerializedName("id") val id: Int,
    @SerializedName("videoId") val videoId: Int,
    @SerializedName("title") val title: String,
    @SerializedName("cover") val cover: String? = null,
    @SerializedName("coinAmount") val coinAmount: Int = 0,
    @SerializedName("unlockTime") val unlockTime: String? = null
)
