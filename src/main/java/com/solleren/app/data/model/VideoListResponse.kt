/*
 * Holds one page of videos with paging flags; total defaults to 0.
 */
package com.solleren.app.data.model

data class VideoListResponse(
    val success: Boolean,
    val page: Int,
    val hasMore: Boolean,
    val total: Int = 0,
    val videos: List<Video>
)
