/*
 * Holds the marquee texts and frontend base URL, each defaulting to empty.
 */
package com.solleren.app.data.api

data class MarqueeData(
    val hotRecommend: String = "",
    val freeZone: String = "",
    val latestUpdate: String = "",
    val relatedRecommend: String = "",
    val frontendBaseUrl: String = ""
)
