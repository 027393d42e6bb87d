/*
 * Describes a video's download offer: its price in coins, whether it is already unlocked, the play
 * URL, the episode count and the user's balance. Each field is bound by name to a JSON key through
 * Gson's SerializedName.
 */
package com.solleren.app.data.model

import com.google.gson.annotations.SerializedName

data class DownloadInfo(
    @SerializedName("downloadCoinPrice") val downloadCoinPrice: Int,
    @SerializedName("hasUnlockedDownload") val hasUnlockedDownload: Boolean,
    @SerializedName("title") val title: String,
    @SerializedName("playUrl") val playUrl: String,
    @SerializedName("totalEpisodes") val totalEpisodes: Int = 1,
    @SerializedName("userBalance") val userBalance: Double = 0.0,
    @SerializedName("unlockRecord") val unlockRecord: UnlockRecord?
)
