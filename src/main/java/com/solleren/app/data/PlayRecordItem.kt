/*
 * Holds one play record: its own id, a video id, title and play time.
 */
package com.solleren.app.data

data class PlayRecordItem(
    val id: Int,
    val videoId: Int,
    val title: String,
    val playTime: String
)
