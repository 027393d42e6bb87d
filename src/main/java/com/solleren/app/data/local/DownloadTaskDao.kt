/*
 * Declares the queries Room generates for the download_tasks table: inserts, deletes, lookups by
 * id, video or status, and partial updates. Status parameters are turned into their constant names
 * by DownloadConverters before they reach SQL. The list queries return the newest tasks first by
 * createdAt. getAllTasks is the only observable query; the other reads are one-shot suspend calls.
 * The partial updates write only the named columns and stamp updatedAt, so concurrent progress and
 * status writes do not overwrite each other's fields.
 */
package com.solleren.app.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import kotlinx.coroutines.flow.Flow

/**
 * 下载任务 DAO
 */
@Dao
interface DownloadTaskDao {
    
    /**
     * With REPLACE, inserting a task whose primary key already exists removes the old row and
     * writes the new one. The returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: DownloadTask): Long
    
    @Update
    suspend fun updateTask(task: DownloadTask)
    
    @Delete
    suspend fun deleteTask(task: DownloadTask)
    
    /**
     * If no row has this id, nothing is deleted and no error is raised.
     */
    @Query("DELETE FROM download_tasks WHERE id = :taskId")
    suspend fun deleteTaskById(taskId: Int)
    
    /**
     * Returns null when no row has the id.
     */
    @Query("SELECT * FROM download_tasks WHERE id = :taskId")
    suspend fun getTaskById(taskId: Int): DownloadTask?

    @Query("SELECT * FROM download_tasks WHERE videoId = :videoId LIMIT 1")
    suspend fun getTaskByVideoId(videoId: Int): DownloadTask?

    /** 按视频 ID + 集数精确查询任务 */
    @Query("SELECT * FROM download_tasks WHERE videoId = :videoId AND episode = :episode LIMIT 1")
    suspend fun getTaskByVideoIdAndEpisode(videoId: Int, episode: Int): DownloadTask?

    @Query("SELECT * FROM download_tasks ORDER BY createdAt DESC")
    fun getAllTasks(): Flow<List<DownloadTask>>
    
    /**
     * Returns the same rows as getAllTasks once, without observing later changes.
     */
    @Query("SELECT * FROM download_tasks ORDER BY createdAt DESC")
    suspend fun getAllTasksList(): List<DownloadTask>
    
    @Query("SELECT * FROM download_tasks WHERE videoId = :videoId ORDER BY createdAt DESC")
    suspend fun getTasksByVideoId(videoId: Int): List<DownloadTask>
    
    @Query("SELECT * FROM download_tasks WHERE status = :status ORDER BY createdAt DESC")
    suspend fun getTasksByStatus(status: DownloadStatus): List<DownloadTask>
    
    @Query("SELECT * FROM download_tasks WHERE status IN (:statuses) ORDER BY createdAt DESC")
    suspend fun getTasksByStatuses(statuses: List<DownloadStatus>): List<DownloadTask>
    
    /**
     * The updatedAt default is evaluated at each call, so every update gets the current time
     * unless the caller passes one.
     */
    @Query("UPDATE download_tasks SET status = :status, updatedAt = :updatedAt WHERE id = :taskId")
    suspend fun updateStatus(taskId: Int, status: DownloadStatus, updatedAt: Long = System.currentTimeMillis())
    
    /**
     * progress is not derived here from downloadedBytes and totalBytes; the caller must pass
     * values that agree with each other.
     */
    @Query("UPDATE download_tasks SET progress = :progress, downloadedBytes = :downloadedBytes, totalBytes = :totalBytes, updatedAt = :updatedAt WHERE id = :taskId")
    suspend fun updateProgress(taskId: Int, progress: Float, downloadedBytes: Long, totalBytes: Long, updatedAt: Long = System.currentTimeMillis())
    
    @Query("UPDATE download_tasks SET localPath = :localPath, updatedAt = :updatedAt WHERE id = :taskId")
    suspend fun updateLocalPath(taskId: Int, localPath: String, updatedAt: Long = System.currentTimeMillis())
    
    @Query("DELETE FROM download_tasks")
    suspend fun deleteAllTasks()
}
