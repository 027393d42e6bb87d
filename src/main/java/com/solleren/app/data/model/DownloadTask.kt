/*
 * A Room entity for one row of download_tasks, tracking the download of one video episode: its
 * source URL, status, byte counts and progress, local file path and timestamps.
 */
package com.solleren.app.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "download_tasks")
data class DownloadTask(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,

    val videoId: Int,
    val unlockRecordId: Int,
    val videoTitle: String,
    val coverUrl: String?,
    val downloadUrl: String,
    val episode: Int = 1,

    val status: DownloadStatus = DownloadStatus.PENDING,
    val progress: Float = 0f,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val speed: Long = 0,

    val localPath: String? = null,

    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val completedAt: Long? = null,

    val errorMessage: String? = null
)
