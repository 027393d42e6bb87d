/*
 * Keeps a queue of video downloads in a Room table and runs each one as a coroutine, capping how
 * many run at once. createTask inserts a PENDING row. startDownload checks the cap under a mutex,
 * may pause the oldest sized download to make room, marks the row DOWNLOADING and launches a job
 * recorded in activeDownloads. A job either fetches one file and encrypts it, or fetches an HLS
 * stream through HlsDownloader, retrying 403/404 failures with a play URL from VideoPlayService;
 * it writes progress, COMPLETED or FAILED back to the row. When a job ends or is paused its slot
 * is freed and PENDING rows start in id order, up to the saved setting bounded by a profile limit
 * read on every check.
 */
package com.solleren.app.services

import android.content.Context
import androidx.room.withTransaction
import com.solleren.app.data.api.VideoPlayService
import com.solleren.app.data.local.DownloadDatabase
import com.solleren.app.data.local.DownloadTaskDao
import com.solleren.app.data.model.DownloadStatus
import com.solleren.app.data.model.DownloadTask
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Obtain this through getInstance so that one instance owns activeDownloads, the start mutex and
 * the pending-pause flags; a second instance would not see the first one's jobs when counting
 * against the limit.
 */
class DownloadManager(private val context: Context) {
    
    internal val database = DownloadDatabase.getDatabase(context)
    internal val taskDao: DownloadTaskDao = database.downloadTaskDao()
    
    /**
     * Shared with HlsDownloader. Besides the 30 s connect and 60 s read/write timeouts,
     * retryOnConnectionFailure lets OkHttp retry some connection failures by itself before an
     * error reaches the download code.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()
    
    private val hlsDownloader = HlsDownloader(client)
    
    /**
     * SupervisorJob keeps one failing download or background check from cancelling the scope and
     * every other job with it. The IO dispatcher suits the blocking network, file and cipher work
     * done here.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    // 使用 taskId 作为 key
    private val activeDownloads = java.util.Collections.synchronizedMap(mutableMapOf<Int, Job>())
    
    // 串行化并发检查与任务登记
    private val startMutex = Mutex()
    
    // 跟踪哪些任务需要在计算大小后立即暂停
    private val pendingPauseTaskIds = java.util.Collections.synchronizedSet(mutableSetOf<Int>())
    
    /**
     * Fed from the DAO flow collected in init, so UI code observing the read-only tasks view sees
     * a change only after it has been written to the table.
     */
    internal val _tasks = MutableStateFlow<List<DownloadTask>>(emptyList())
    val tasks: StateFlow<List<DownloadTask>> = _tasks
    
    // 读取用户的最大并发设置,默认为2
    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
    private var maxConcurrentDownloads = prefs.getInt("transfer_selected_concurrent_downloads", 2)
    
    companion object {
        @Volatile
        private var instance: DownloadManager? = null
        
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two threads from both constructing one. The
        // application context is kept, so the singleton does not hold on to the caller's Activity.
        fun getInstance(context: Context): DownloadManager {
            return instance ?: synchronized(this) {
                instance ?: DownloadManager(context.applicationContext).also { instance = it }
            }
        }
    }
    
    /**
     * resumeUnfinishedDownloads only launches a coroutine that waits for startMutex, so its sweep
     * and the collector below run concurrently. The collector keeps mirroring every table change
     * into _tasks for as long as the scope lives.
     */
    init {
        resumeUnfinishedDownloads()
        scope.launch {
            taskDao.getAllTasks().collect { taskList ->
                _tasks.value = taskList
            }
        }
    }
    
    // 把残留的 DOWNLOADING/PENDING 任务全部置为 PAUSED
    fun resumeUnfinishedDownloads() {
        // Holding startMutex keeps this sweep from interleaving with startDownload, so it cannot
        // demote a task that startDownload is in the middle of registering.
        scope.launch { startMutex.withLock {
            val tasks = taskDao.getAllTasksList()
            // Rows marked DOWNLOADING or PENDING with no live job in this instance, such as rows
            // left over from an earlier process, become PAUSED. PENDING rows are included, so
            // queued tasks wait for the user instead of starting on their own.
            tasks.filter { (it.status == DownloadStatus.DOWNLOADING || it.status == DownloadStatus.PENDING) && !activeDownloads.containsKey(it.id) }
                .forEach {
                    taskDao.updateTask(it.copy(status = DownloadStatus.PAUSED, updatedAt = System.currentTimeMillis()))
                }
        } }
    }
    
    /**
     * Deduplicates by videoId and episode: a second call for the same pair returns the existing
     * row's id whatever its status, and the other arguments are ignored. Otherwise a new PENDING
     * row is inserted and its id returned; nothing is started here.
     */
    suspend fun createTask(videoId: Int, unlockRecordId: Int, videoTitle: String, coverUrl: String?, downloadUrl: String, episode: Int = 1): Long {
        // 检查是否已存在该视频该集数的任务
        val existingTask = taskDao.getTaskByVideoIdAndEpisode(videoId, episode)
        if (existingTask != null) {
            // 已存在任务，返回现有任务ID
            android.util.Log.d("DownloadManager", "createTask - 任务已存在，返回现有任务ID: ${existingTask.id} (episode=$episode)")
            return existingTask.id.toLong()
        }
        
        android.util.Log.d("DownloadManager", "createTask - videoId=$videoId, episode=$episode, downloadUrl=$downloadUrl")
        val task = DownloadTask(
            videoId = videoId,
            unlockRecordId = unlockRecordId,
            videoTitle = videoTitle,
            coverUrl = coverUrl,
            downloadUrl = downloadUrl,
            episode = episode,
            status = DownloadStatus.PENDING
        )
        return taskDao.insertTask(task)
    }
    
    /**
     * The unlocked check is a fast path. It is repeated under startMutex because two calls can
     * both pass it before either job is registered.
     */
    fun startDownload(taskId: Int) {
        android.util.Log.d("DownloadManager", "开始下载 - taskId: $taskId")
        
        if (activeDownloads.containsKey(taskId)) {
            android.util.Log.w("DownloadManager", "任务已在下载中 - taskId: $taskId")
            return
        }
        
        // Everything up to registering the job runs under startMutex, so concurrent starts see
        // each other's activeDownloads entries when counting against the limit.
        scope.launch { startMutex.withLock {
            if (activeDownloads.containsKey(taskId)) return@launch
            
            // 每次都重新读取用户等级，确保获取最新的并发数
            val effectiveMax = resolveEffectiveConcurrentDownloadLimit()
            
            // 首先检查当前下载数量是否达到限制
            val currentActiveCount = activeDownloads.size
            android.util.Log.d("DownloadManager", "并发检查 - 当前: $currentActiveCount, 限制: $effectiveMax, taskId: $taskId")
            
            // When the limit is reached, room is made by pausing one running task. Example: limit
            // 2, tasks 3 and 5 running, task 3 still at totalBytes 0 and task 5 sized, so task 5
            // is paused and the new task starts. If both were at 0, the new task is left PENDING
            // instead.
            if (currentActiveCount >= effectiveMax) {
                android.util.Log.d("DownloadManager", "达到并发限制 ($currentActiveCount/$effectiveMax)，需要暂停任务")
                
                // 自动暂停一个已计算大小的任务，优先暂停 ID 最小的（最早开始的）
                val downloadingTasks = taskDao.getAllTasksList().filter { 
                    // Only rows that are DOWNLOADING in the table and also have a live job count,
                    // so a stale DOWNLOADING row without a job is never picked.
                    it.status == DownloadStatus.DOWNLOADING && 
                    activeDownloads.containsKey(it.id)
                }
                
                // 优先暂停已计算完大小的任务(totalBytes > 0),按ID排序
                val pauseTarget = downloadingTasks
                    .sortedBy { it.id }
                    .firstOrNull { it.totalBytes > 0 }
                
                // Tasks still at totalBytes 0 are passed over because, for an HLS task,
                // pauseDownload would only set a pending-pause flag and free no slot now.
                if (pauseTarget == null) {
                    // 没有可暂停的任务(都在计算大小),设置新任务为等待状态,稍后自动开始
                    android.util.Log.d("DownloadManager", "所有下载任务都在计算大小,新任务设为等待状态 - taskId: $taskId")
                    // The new task is stored as PENDING; checkAndStartPendingTasks, which runs
                    // whenever a job ends or is paused, picks it up later in id order.
                    val task = taskDao.getTaskById(taskId)
                    if (task != null) {
                        taskDao.updateTask(task.copy(
                            status = DownloadStatus.PENDING,
                            updatedAt = System.currentTimeMillis()
                        ))
                    }
                    return@launch
                }
                
                android.util.Log.d("DownloadManager", "自动暂停最早的已计算大小任务: ${pauseTarget.videoTitle} (taskId: ${pauseTarget.id}, totalBytes: ${pauseTarget.totalBytes})")
                // pauseDownload launches its own coroutine and returns at once. The 100 ms delay
                // that follows gives it time to cancel the job and drop it from activeDownloads,
                // but the new job is registered afterwards whether or not that has happened.
                pauseDownload(pauseTarget.id)
                
                // 等待暂停生效
                kotlinx.coroutines.delay(100)
            }
            
            // 标记为正在下载
            val task = taskDao.getTaskById(taskId)
            // The write is skipped when the row is already DOWNLOADING. A missing row still gets a
            // job, which logs and exits after its own lookup fails.
            if (task != null && task.status != DownloadStatus.DOWNLOADING) {
                android.util.Log.d("DownloadManager", "更新任务状态为 DOWNLOADING - taskId: $taskId")
                taskDao.updateTask(task.copy(
                    status = DownloadStatus.DOWNLOADING,
                    updatedAt = System.currentTimeMillis()
                ))
            }
            
            // 启动下载协程
            startDownloadJob(taskId)
        } }
    }
    
    /**
     * The job is created LAZY and started only after it is put in activeDownloads, so its finally
     * block, which removes the entry, cannot run before the entry exists.
     */
    private fun startDownloadJob(taskId: Int) {
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val task = taskDao.getTaskById(taskId)
                if (task == null) {
                    android.util.Log.e("DownloadManager", "找不到任务 - taskId: $taskId")
                    return@launch
                }
                
                android.util.Log.d("DownloadManager", "任务信息 - taskId: $taskId, 状态: ${task.status}, URL: ${task.downloadUrl}")
                
                val url = task.downloadUrl
                // Any URL that contains ".m3u8" anywhere, including in a query string, takes the
                // HLS path; every other URL is fetched as a single file.
                val isM3u8 = task.downloadUrl.contains(".m3u8")
                
                // 创建存储目录
                val videoDir = File(context.filesDir, "downloads/video_${task.videoId}_ep${task.episode}")
                // One directory per video and episode; the single-file branch, the HLS branch and
                // deleteTask all build the same path.
                if (!videoDir.exists()) {
                    videoDir.mkdirs()
                }
                
                // The single-file branch reports no progress: the row stays DOWNLOADING until the
                // whole body has been saved, encrypted and marked COMPLETED.
                if (!isM3u8) {
                    // MP4 下载
                    taskDao.updateTask(task.copy(
                        status = DownloadStatus.DOWNLOADING,
                        updatedAt = System.currentTimeMillis()
                    ))
                    
                    val tempFile = File(videoDir, "video.tmp")
                    val encryptFile = File(videoDir, "video.enc")
                    
                    // A non-2xx response or a missing body becomes the generic failure below.
                    // Network errors thrown by the call skip that and go straight to the outer
                    // catch.
                    val downloadSuccess = tryDownload(url, tempFile, task, taskId)
                    if (!downloadSuccess) {
                        throw Exception("下载失败")
                    }
                    
                    // 加密文件
                    encryptFile(tempFile, encryptFile)
                    // Only the encrypted copy is kept, and the completed row's localPath points to
                    // it.
                    tempFile.delete()
                    
                    // 保存视频信息
                    val infoFile = File(videoDir, "info.json")
                    // JSONObject.quote adds the surrounding quotes and escapes the title, so a
                    // title containing quotes still yields valid JSON for that field.
                    infoFile.writeText("""
                    {
                        "videoId": ${task.videoId},
                        "title": ${org.json.JSONObject.quote(task.videoTitle)},
                        "coverUrl": "${task.coverUrl ?: ""}",
                        "downloadedAt": ${System.currentTimeMillis()}
                    }
                    """.trimIndent())
                    
                    // 标记完成
                    val completedAt = System.currentTimeMillis()
                    taskDao.updateTask(task.copy(
                        status = DownloadStatus.COMPLETED,
                        progress = 1f,
                        localPath = encryptFile.absolutePath,
                        updatedAt = System.currentTimeMillis(),
                        completedAt = completedAt
                    ))
                } else {
                    // m3u8 下载
                    android.util.Log.d("DownloadManager", "检测到 m3u8 文件，使用 HLS 下载器")

                    taskDao.updateTask(
                        task.copy(
                            status = DownloadStatus.DOWNLOADING,
                            updatedAt = System.currentTimeMillis()
                        )
                    )
                    
                    var currentUrl = task.downloadUrl
                    android.util.Log.d("DownloadManager", "第一次尝试下载地址: $currentUrl")
                    var downloadSuccess = false

                    // At most two attempts are made: the stored URL first, then, only after a 403
                    // or 404, the play URL fetched from the server.
                    try {
                        // downloadHls receives a progress callback, a stop check that turns true
                        // once a pending pause is flagged or this job is cancelled, and a callback
                        // for the computed total size. Its return value becomes the row's
                        // localPath.
                        val localM3u8Path = hlsDownloader.downloadHls(
                            currentUrl,
                            videoDir,
                            taskId,
                            this@DownloadManager,
                            { downloadedBytes, totalBytes ->
                                val progress = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f
                                // Each progress update launches its own write, so writes can land
                                // out of order. The read and the write share one transaction,
                                // making the check and the update atomic. Example: with 5_000
                                // bytes stored, a late update for 4_000 is dropped. Progress is
                                // downloaded over total, so 25 of 100 gives 0.25, and it is 0
                                // while the total is still unknown.
                                scope.launch { database.withTransaction {
                                    val stored = taskDao.getTaskById(taskId)
                                    // A stored completion or pause, or newer progress, is not written over.
                                    if (stored?.status == DownloadStatus.COMPLETED || stored?.status == DownloadStatus.PAUSED || (stored?.downloadedBytes ?: 0L) > downloadedBytes) return@withTransaction
                                    // Built from the snapshot read when the job began, so only the
                                    // status, progress, byte counts and timestamp change.
                                    taskDao.updateTask(task.copy(
                                        status = DownloadStatus.DOWNLOADING,
                                        progress = progress,
                                        downloadedBytes = downloadedBytes,
                                        totalBytes = totalBytes,
                                        updatedAt = System.currentTimeMillis()
                                    ))
                                } }
                            },
                            { hasPendingPause(taskId) || !isActive },
                            { totalBytes: Long ->
                                // 大小计算完成后写入总字节数
                                taskDao.getTaskById(taskId)?.let {
                                    // Reads the current row rather than the snapshot, so progress
                                    // already stored is kept. From this point the non-zero
                                    // totalBytes also lets pauseDownload and the auto-pause in
                                    // startDownload act on this task at once.
                                    taskDao.updateTask(it.copy(totalBytes = totalBytes, updatedAt = System.currentTimeMillis()))
                                }
                                PendingPauseHandler(this@DownloadManager, taskId)(totalBytes)
                            }
                        )
                        downloadSuccess = true
                        android.util.Log.d("DownloadManager", "第一次下载成功")
                        android.util.Log.d("DownloadManager", "localM3u8Path: $localM3u8Path")
                        
                        // 保存视频信息
                        val infoFile = File(videoDir, "info.json")
                        // The isM3u8 field marks the HLS layout; the single-file info.json leaves
                        // it out.
                        infoFile.writeText("""
                            {
                                "videoId": ${task.videoId},
                                "title": ${org.json.JSONObject.quote(task.videoTitle)},
                                "coverUrl": "${task.coverUrl ?: ""}",
                                "isM3u8": true,
                                "downloadedAt": ${System.currentTimeMillis()}
                            }
                        """.trimIndent())
                        
                        android.util.Log.d("DownloadManager", "已保存 info.json")
                        
                        // 标记完成 - 保留已有的大小信息
                        val currentTask = taskDao.getTaskById(taskId)
                        val downloadedBytes = currentTask?.downloadedBytes ?: 0L
                        val totalBytes = currentTask?.totalBytes ?: 0L
                        val completedAt = System.currentTimeMillis()
                        
                        taskDao.updateTask(task.copy(
                            status = DownloadStatus.COMPLETED,
                            progress = 1f,
                            downloadedBytes = downloadedBytes,  // 保留已下载字节数
                            totalBytes = totalBytes,            // 保留总字节数
                            speed = 0L,
                            localPath = localM3u8Path,
                            updatedAt = System.currentTimeMillis(),
                            completedAt = completedAt
                        ))
                        
                        android.util.Log.d("DownloadManager", "已更新任务状态为 COMPLETED，保留大小信息: ${currentTask?.totalBytes} bytes")
                    } catch (e: Exception) {
                        // 检查是否是暂停异常
                        if (e.message?.contains("用户暂停下载") == true) {
                            android.util.Log.d("DownloadManager", "用户在计算大小后暂停下载，保持暂停状态")
                            // The job returns without touching the row; the finally block still
                            // frees the slot and checks the queue.
                            return@launch  // 不更新状态,直接返回
                        }
                        
                        // 只有 403/404 才尝试降级
                        val msg = e.message ?: ""
                        // Errors whose message contains neither "403" nor "404" go straight to the
                        // outer catch and mark the task FAILED.
                        if (!msg.contains("403") && !msg.contains("404")) {
                            throw e
                        }
                        
                        android.util.Log.w("DownloadManager", "第一次下载失败 (${e.message})，尝试降级获取原始播放链接")
                        try {
                            val token = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                                .getString("auth_token", null)
                            android.util.Log.d("DownloadManager", "降级 - token 是否存在: ${token != null}, episode: ${task.episode}")
                            // Without a saved token the original error is rethrown, so the FAILED
                            // row records the first attempt's message.
                            if (token.isNullOrEmpty()) {
                                android.util.Log.e("DownloadManager", "无法降级：未登录")
                                throw e
                            }
                            // detailResult is a Result whose onSuccess and onFailure are inline. A
                            // return from the launch inside them ends the job, and exceptions
                            // thrown inside them reach the catch below.
                            val detailResult = VideoPlayService.getVideoPlayDetail(task.videoId, task.episode, token)
                            detailResult.onSuccess { detail ->
                                val fallback = detail.playUrl
                                if (fallback.isNullOrEmpty()) {
                                    android.util.Log.w("DownloadManager", "降级 - 播放接口返回的 playUrl 为空")
                                    throw Exception("降级获取播放地址失败")
                                }
                                currentUrl = fallback
                                // 更新 task.downloadUrl 为原始链接（便于后续 info 或日志）
                                taskDao.updateTask(task.copy(downloadUrl = currentUrl))
                                
                                // Uses the same callbacks as the first attempt, except that the
                                // size callback hands the total to onSizeCalculated(taskId)
                                // instead of PendingPauseHandler.
                                val localM3u8Path = hlsDownloader.downloadHls(
                                    currentUrl,
                                    videoDir,
                                    taskId,
                                    this@DownloadManager,
                                    { downloadedBytes, totalBytes ->
                                        val progress = if (totalBytes > 0) downloadedBytes.toFloat() / totalBytes else 0f
                                        scope.launch { database.withTransaction {
                                            val stored = taskDao.getTaskById(taskId)
                                            // A stored completion or pause, or newer progress, is not written over.
                                            if (stored?.status == DownloadStatus.COMPLETED || stored?.status == DownloadStatus.PAUSED || (stored?.downloadedBytes ?: 0L) > downloadedBytes) return@withTransaction
                                            taskDao.updateTask(task.copy(
                                                status = DownloadStatus.DOWNLOADING,
                                                progress = progress,
                                                downloadedBytes = downloadedBytes,
                                                totalBytes = totalBytes,
                                                updatedAt = System.currentTimeMillis()
                                            ))
                                        } }
                                    },
                                    { hasPendingPause(taskId) || !isActive },
                                    { totalBytes: Long ->
                                        // 大小计算完成后写入总字节数
                                        taskDao.getTaskById(taskId)?.let {
                                            taskDao.updateTask(it.copy(totalBytes = totalBytes, updatedAt = System.currentTimeMillis()))
                                        }
                                        onSizeCalculated(taskId)(totalBytes)
                                    }
                                )
                                downloadSuccess = true
                                android.util.Log.d("DownloadManager", "降级下载成功")
                                
                                // 保存视频信息
                                val infoFile = File(videoDir, "info.json")
                                infoFile.writeText("""
                                    {
                                        "videoId": ${task.videoId},
                                        "title": ${org.json.JSONObject.quote(task.videoTitle)},
                                        "coverUrl": "${task.coverUrl ?: ""}",
                                        "isM3u8": true,
                                        "downloadedAt": ${System.currentTimeMillis()}
                                    }
                                """.trimIndent())
                                
                                // 标记完成
                                val completedAt = System.currentTimeMillis()
                                taskDao.updateTask(task.copy(
                                    status = DownloadStatus.COMPLETED,
                                    progress = 1f,
                                    localPath = localM3u8Path,
                                    updatedAt = System.currentTimeMillis(),
                                    completedAt = completedAt
                                ))
                            }.onFailure { ex ->
                                // 检查是否是暂停下载异常
                                if (ex.message?.contains("用户暂停下载") != true) {
                                    android.util.Log.e("DownloadManager", "降级获取 playUrl 失败", ex)
                                    // The exception rethrown is the original 403/404 error rather
                                    // than the lookup failure, so the outer catch records that
                                    // one.
                                    throw e
                                }
                                android.util.Log.d("DownloadManager", "降级下载时用户暂停，保持暂停状态")
                                return@launch
                            }
                        } catch (fallbackError: Exception) {
                            // Any failure inside the retry, such as an empty playUrl or a second
                            // download error, is replaced by the original error below unless it
                            // carries the pause message.
                            if (fallbackError.message?.contains("用户暂停下载") == true) {
                                android.util.Log.d("DownloadManager", "降级下载时用户暂停，保持暂停状态")
                                return@launch
                            }
                            android.util.Log.e("DownloadManager", "降级下载也失败", fallbackError)
                            throw e
                        }
                    }
                    
                    if (!downloadSuccess) {
                        throw Exception("下载失败")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from either branch end up here. The row is read again so the FAILED
                // write keeps the latest stored progress, and errorMessage takes the exception's
                // message.
                e.printStackTrace()
                val currentTask = taskDao.getTaskById(taskId)
                currentTask?.let { 
                    taskDao.updateTask(it.copy(
                        status = DownloadStatus.FAILED,
                        updatedAt = System.currentTimeMillis(),
                        errorMessage = e.message
                    ))
                }
            } finally {
                // 从活动下载列表中移除
                activeDownloads.remove(taskId)
                // 检查是否有等待中的任务可以启动
                checkAndStartPendingTasks()
            }
        }
        
        activeDownloads[taskId] = job
        job.start()
    }
    
    // 尝试下载单个 URL 到 outputFile
    private suspend fun tryDownload(
        url: String,
        outputFile: File,
        task: DownloadTask,
        taskId: Int
    ): Boolean {
        // The body is streamed straight into the file, so memory use does not grow with file size.
        // use closes the response on every path, including the early false returns.
        return withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    return@withContext false
                }
                val body = response.body ?: return@withContext false
                body.byteStream().use { input ->
                    FileOutputStream(outputFile).use { output ->
                        input.copyTo(output)
                    }
                }
                true
            }
        }
    }
    
    /**
     * There are two outcomes. An HLS task whose total size is still 0 is only flagged in
     * pendingPauseTaskIds and keeps its slot. Any other task is stored as PAUSED, its job is
     * cancelled and removed from activeDownloads, and the queue is checked again.
     */
    fun pauseDownload(taskId: Int) {
        android.util.Log.d("DownloadManager", "暂停下载 - taskId: $taskId")
        
        scope.launch {
            val task = taskDao.getTaskById(taskId)
            if (task == null) {
                android.util.Log.e("DownloadManager", "找不到任务 - taskId: $taskId")
                return@launch
            }
            
            // 检查大小是否已计算完成
            if (task.totalBytes <= 0 && task.downloadUrl.contains(".m3u8")) {
                android.util.Log.d("DownloadManager", "任务正在计算大小,设置待暂停标志 - taskId: $taskId")
                pendingPauseTaskIds.add(taskId)
                android.util.Log.d("DownloadManager", "待暂停标志已设置,等待大小计算完成 - taskId: $taskId")
                return@launch
            }
            
            android.util.Log.d("DownloadManager", "任务已计算出大小,立即暂停 - taskId: $taskId, totalBytes: ${task.totalBytes}")
            
            // 更新任务状态为暂停
            taskDao.updateTask(task.copy(
                status = DownloadStatus.PAUSED,
                updatedAt = System.currentTimeMillis()
            ))
            
            // 取消协程
            val job = activeDownloads[taskId]
            // PAUSED is stored before the job is cancelled, so a progress write still in flight
            // skips the row instead of setting it back to DOWNLOADING.
            if (job != null) {
                job.cancel()
                activeDownloads.remove(taskId)
                android.util.Log.d("DownloadManager", "已取消协程 - taskId: $taskId")
            }
            
            android.util.Log.d("DownloadManager", "暂停完成,检查是否有等待任务需要启动")
            
            // 触发检查等待中的任务
            checkAndStartPendingTasks()
        }
    }
    
    // 检查是否有待暂停标志
    fun hasPendingPause(taskId: Int): Boolean {
        // Read by the HLS stop check passed in startDownloadJob. Entries stay in the set until
        // clearPendingPause removes them.
        return pendingPauseTaskIds.contains(taskId)
    }
    
    // 清除待暂停标志
    fun clearPendingPause(taskId: Int) {
        pendingPauseTaskIds.remove(taskId)
        android.util.Log.d("DownloadManager", "清除待暂停标志 - taskId: $taskId")
    }
    
    
    
    // 检查并启动等待中的任务
    internal fun checkAndStartPendingTasks() {
        // Fills free slots from the PENDING queue in id order. Example: limit 3 with 1 active
        // leaves 2 free slots; PENDING ids 9, 4 and 7 sort to 4, 7 and 9, and tasks 4 and 7 are
        // started. Each startDownload checks the limit again under startMutex, so a slot taken in
        // the meantime is handled by its own full-limit path.
        scope.launch {
            try {
                // Every check makes a profile request over the network, through
                // getUserAllowedMaxConcurrentDownloads.
                val effectiveMax = resolveEffectiveConcurrentDownloadLimit()
                val currentActiveCount = activeDownloads.size
                
                if (currentActiveCount >= effectiveMax) {
                    android.util.Log.d("DownloadManager", "已达并发限制 ($currentActiveCount/$effectiveMax)，不启动新任务")
                    return@launch
                }
                
                // 查找等待中的任务,按 ID 从小到大排序(队列顺序)
                val pendingTasks = taskDao.getTasksByStatus(DownloadStatus.PENDING)
                    .sortedBy { it.id }
                
                // 仅在还有空闲槽位时补位启动
                val freeSlots = effectiveMax - currentActiveCount
                if (freeSlots > 0 && pendingTasks.isNotEmpty()) {
                    android.util.Log.d("DownloadManager", "可启动 $freeSlots 个等待任务，当前等待: ${pendingTasks.size}")
                    // 只取前 freeSlots 个等待任务启动
                    pendingTasks.take(freeSlots).forEach { task ->
                        android.util.Log.d("DownloadManager", "自动启动等待任务: ${task.videoTitle}")
                        startDownload(task.id)
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadManager", "检查等待任务失败", e)
            }
        }
    }
    
    /**
     * 获取用户等级允许的最大并发下载数
     */
    private suspend fun getUserAllowedMaxConcurrentDownloads(): Int {
        // Every failure path gives 2: no token, a failed request or an exception. With a profile,
        // memberLevel 0 gives 2; any other level gives the profile's maxConcurrentDownloads if it
        // is above 0, else 2. For example, level 1 with 5 gives 5.
        return withContext(Dispatchers.IO) {
            try {
                val token = prefs.getString("auth_token", null)
                if (token.isNullOrEmpty()) {
                    android.util.Log.d("DownloadManager", "未登录，允许最多2个并发下载")
                    return@withContext 2
                }
                
                // 使用 VideoService 获取最新的用户信息
                val result = com.solleren.app.data.api.VideoService.getUserProfile(token)
                
                if (result.isSuccess) {
                    val userInfo = result.getOrNull()!!
                    val memberLevel = userInfo.memberLevel
                    val maxDownloads = userInfo.maxConcurrentDownloads
                    
                    android.util.Log.d("DownloadManager", "用户会员等级: $memberLevel, 最大并发: $maxDownloads")
                    
                    // 普通用户最多 2 个并发,会员用户根据等级
                    return@withContext if (memberLevel == 0) {
                        2  // 普通用户限制为 2 个
                    } else if (maxDownloads > 0) {
                        maxDownloads
                    } else {
                        2
                    }
                } else {
                    android.util.Log.w("DownloadManager", "获取用户信息失败: ${result.exceptionOrNull()?.message}")
                    return@withContext 2  // 默认允许 2 个
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadManager", "获取用户允许的并发数失败", e)
                return@withContext 2  // 默认允许 2 个
            }
        }
    }
    
    /**
     * 读取用户选择的并发下载数设置,最小为 1
     */
    private fun getSelectedConcurrentDownloadSetting(): Int {
        // Values below 1, such as 0 or a negative number, are raised to 1; when nothing is saved
        // the default here is 1.
        val saved = prefs.getInt("transfer_selected_concurrent_downloads", 1)
        return if (saved >= 1) saved else 1
    }

    /**
     * 解析实际生效的并发下载数限制
     * 结合用户设置和会员等级限制
     */
    private suspend fun resolveEffectiveConcurrentDownloadLimit(): Int {
        // The effective limit is the smaller of the two values. Example: a setting of 5 with an
        // allowance of 3 gives 3, and a setting of 1 with an allowance of 3 gives 1.
        val allowedMax = getUserAllowedMaxConcurrentDownloads()
        val selectedSetting = getSelectedConcurrentDownloadSetting()
        
        // 设置值不能超过会员等级允许的最大值
        val effective = if (selectedSetting > allowedMax) allowedMax else selectedSetting
        
        android.util.Log.d("DownloadManager", "并发限制 - 允许: $allowedMax, 选择: $selectedSetting, 有效: $effective")
        return effective
    }
    
    /**
     * Saves the setting and starts queued tasks if slots opened. Running tasks above a lower limit
     * are not paused here; checkAndPauseExcessTasks does that.
     */
    fun updateMaxConcurrentDownloads(max: Int) {
        maxConcurrentDownloads = max
        prefs.edit().putInt("transfer_selected_concurrent_downloads", max).apply()
        android.util.Log.d("DownloadManager", "更新并发设置: $max")
        // 设置更改后，检查是否有等待中的任务需要启动
        checkAndStartPendingTasks()
    }

    // 检查并暂停超出新限制的任务
    fun checkAndPauseExcessTasks(newLimit: Int) {
        // Pauses the oldest surplus downloads. Example: 4 active with newLimit 2 means 2 tasks to
        // pause, namely the two lowest ids among rows that are DOWNLOADING and have a live job.
        // newLimit is used as given, without the profile allowance.
        scope.launch {
            try {
                val currentActiveCount = activeDownloads.size
                android.util.Log.d("DownloadManager", "检查超出任务 - 当前下载: $currentActiveCount, 新限制: $newLimit")
                
                if (currentActiveCount <= newLimit) {
                    // 当前下载数未超出新限制,无需暂停
                    return@launch
                }
                
                // 计算需要暂停的任务数
                val excessCount = currentActiveCount - newLimit
                android.util.Log.d("DownloadManager", "需要暂停 $excessCount 个任务")
                
                // 获取所有正在下载的任务,按 ID 从小到大排序(最早开始的在前)
                val downloadingTasks = taskDao.getAllTasksList()
                    .filter { 
                        it.status == DownloadStatus.DOWNLOADING && 
                        activeDownloads.containsKey(it.id)
                    }
                    .sortedBy { it.id }  // 按 ID 从小到大排序
                
                // 暂停超出数量的任务(从排序后的最前面开始)
                val tasksToPause = downloadingTasks.take(excessCount)
                
                for (task in tasksToPause) {
                    android.util.Log.d("DownloadManager", "自动暂停任务: ${task.videoTitle} (taskId: ${task.id})")
                    // Each pause runs in its own coroutine, and an HLS task still at totalBytes 0
                    // is only flagged, so the active count may not drop right away.
                    pauseDownload(task.id)
                    // 间隔一小段时间再暂停下一个,避免同时操作
                    kotlinx.coroutines.delay(50)
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadManager", "检查超出任务失败", e)
            }
        }
    }
    
    // 获取最大并发下载数
    fun getMaxConcurrentDownloads(): Int {
        // Returns the saved setting without clamping; the limit actually applied is computed by
        // resolveEffectiveConcurrentDownloadLimit.
        return prefs.getInt("transfer_selected_concurrent_downloads", 2)
    }
    
    /**
     * Cancelling first asks the job to stop before its directory is removed. A failure while
     * deleting files is logged and the row is still deleted; any other error is logged and
     * rethrown to the caller.
     */
    suspend fun deleteTask(taskId: Int) {
        try {
            // 先取消下载任务
            activeDownloads[taskId]?.cancel()
            activeDownloads.remove(taskId)
            
            val task = taskDao.getTaskById(taskId) ?: return
            
            // 删除文件
            try {
                val localPath = task.localPath
                if (localPath != null) {
                    // localPath 指向任务目录中的文件(MP4 为 video.enc,M3U8 为本地 m3u8 文件)
                    val file = File(localPath)
                    val dir = file.parentFile  // 上级目录即 video_{videoId}_ep{episode}
                    
                    // 删除整个任务目录
                    if (dir != null && dir.exists()) {
                        dir.deleteRecursively()
                        android.util.Log.d("DownloadManager", "删除文件成功: ${dir.absolutePath}")
                    }
                } else {
                    // 下载中的任务，尝试删除可能的文件夹
                    val videoDir = File(context.filesDir, "downloads/video_${task.videoId}_ep${task.episode}")
                    // Without a localPath, the directory is derived the same way as in
                    // startDownloadJob, and the video-only directory name without an episode is
                    // removed as well.
                    if (videoDir.exists()) {
                        videoDir.deleteRecursively()
                        android.util.Log.d("DownloadManager", "删除目录成功: ${videoDir.absolutePath}")
                    }
                    // 兼容旧格式
                    val oldVideoDir = File(context.filesDir, "downloads/video_${task.videoId}")
                    if (oldVideoDir.exists()) {
                        oldVideoDir.deleteRecursively()
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadManager", "删除文件失败", e)
            }
            
            // 删除数据库记录
            taskDao.deleteTask(task)
            android.util.Log.d("DownloadManager", "删除任务成功: $taskId")
        } catch (e: Exception) {
            android.util.Log.e("DownloadManager", "删除任务失败", e)
            throw e
        }
    }
    
    /**
     * Streams the file through AES/CBC/PKCS5Padding in 8192-byte reads, writing whatever update
     * returns and then the padded last block from doFinal. The output is therefore 1 to 16 bytes
     * longer than the input: 100 bytes become 112, and 32 become 48.
     */
    private fun encryptFile(inputFile: File, outputFile: File) {
        val key = "YOUR_DOWNLOAD_ENCRYPTION_KEY".toByteArray().copyOf(32)
        val iv = ByteArray(16)
        
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val secretKey = SecretKeySpec(key, "AES")
        val ivSpec = IvParameterSpec(iv)
        
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
        
        FileInputStream(inputFile).use { fis ->
            FileOutputStream(outputFile).use { fos ->
                val buffer = ByteArray(8192)
                var bytesRead: Int
                
                while (fis.read(buffer).also { bytesRead = it } != -1) {
                    // update can return nothing while it holds back bytes that do not yet fill a
                    // block; those bytes come out in a later update or in doFinal.
                    val encrypted = cipher.update(buffer, 0, bytesRead)
                    encrypted?.let { fos.write(it) }
                }
                
                val finalBytes = cipher.doFinal()
                finalBytes?.let { fos.write(it) }
            }
        }
    }
    
    suspend fun getTasks(): List<DownloadTask> = taskDao.getAllTasksList()
    suspend fun getTask(taskId: Int): DownloadTask? = taskDao.getTaskById(taskId)
    
    suspend fun getTaskById(taskId: Int): DownloadTask? = taskDao.getTaskById(taskId)
    /**
     * Returns a single row even though a video can have several episodes; which row is returned
     * depends on the DAO query.
     */
    suspend fun getTaskByVideoId(videoId: Int): DownloadTask? = taskDao.getTaskByVideoId(videoId)
    suspend fun getTasksByVideoId(videoId: Int): List<DownloadTask> = taskDao.getTasksByVideoId(videoId)
    suspend fun getTaskByVideoIdAndEpisode(videoId: Int, episode: Int): DownloadTask? = taskDao.getTaskByVideoIdAndEpisode(videoId, episode)
    suspend fun getTasksByStatus(status: DownloadStatus): List<DownloadTask> = taskDao.getTasksByStatus(status)
    /**
     * Leaves the status unchanged and does nothing when the row does not exist.
     */
    suspend fun updateTaskLocalPath(taskId: Int, localPath: String) {
        val task = taskDao.getTaskById(taskId) ?: return
        taskDao.updateTask(task.copy(localPath = localPath, updatedAt = System.currentTimeMillis()))
    }

    // 仅当下载任务已完成且本地文件存在时，才判定为已下载
    suspend fun isVideoDownloaded(videoId: Int): Boolean {
        // Only the row that getTaskByVideoId returns is checked, not every episode of the video.
        val task = taskDao.getTaskByVideoId(videoId) ?: return false
        if (task.status != DownloadStatus.COMPLETED) return false
        val path = task.localPath ?: return false
        val file = File(path)
        // A COMPLETED row whose file has gone is rewritten as FAILED, so this check can change
        // stored state.
        if (!file.exists()) {
            // 文件缺失，标记为失败，避免错误标记为已下载
            taskDao.updateTask(task.copy(status = DownloadStatus.FAILED, updatedAt = System.currentTimeMillis()))
            return false
        }
        
        // 如果是 m3u8,还需要检查 ts 文件是否存在
        if (path.endsWith(".m3u8")) {
            val dir = file.parentFile
            if (dir == null || !dir.exists()) {
                return false
            }
            // For HLS, at least one .ts file must sit beside the playlist; if none does, the
            // method returns false without changing the row.
            val tsFiles = dir.listFiles { _, name -> name.endsWith(".ts") }
            if (tsFiles.isNullOrEmpty()) {
                // ts 文件缺失
                return false
            }
        }
        
        return true
    }
}
