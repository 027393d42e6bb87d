/*
 * Downloads a URL into a file using the DownloadManager's OkHttp client, and records progress
 * through its taskDao. It reports the outcome as a Boolean instead of throwing. The request is
 * executed synchronously, and any non-2xx response fails before anything is written. Otherwise the
 * reported size is stored, and the body is copied in 8 KiB chunks with at most one progress record
 * per second. The finally block closes whatever was opened.
 */
package com.solleren.app.services

import android.net.Uri
import android.util.Log
import com.solleren.app.data.model.DownloadTask
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import okhttp3.Request
import okhttp3.Response

private const val TAG = "DownloadManager"

/**
 * 下载到文件
 */
private suspend fun DownloadManager.tryDownload(url: String, task: DownloadTask, outputFile: File): Boolean {
    // These are declared outside the try so that finally can close whatever was opened before a
    // failure; steps never reached stay null and are skipped.
    var response: Response? = null
    var input: InputStream? = null
    var fos: FileOutputStream? = null
    try {
        // The Referer keeps only the scheme and host of the URL, so the port, path and query are
        // dropped.
        val origin = try {
            val uri = Uri.parse(url)
            "${uri.scheme}://${uri.host}"
        } catch (e: Exception) {
            ""
        }
    
        val request = Request.Builder()
            .url(url)
            .addHeader("User-Agent", "AIXV-AndroidApp")
            .addHeader("Referer", origin)
            .build()
        
        // execute blocks the current thread until the response headers arrive.
        response = client.newCall(request).execute()
        Log.d(TAG, "HTTP 响应码: ${response.code}")
        
        if (response.code == 404 || response.code == 403) {
            Log.w(TAG, "下载失败: ${response.code}")
            return false
        }
        
        if (!response.isSuccessful) {
            Log.w(TAG, "下载失败: ${response.code}")
            return false
        }
        
        val body = response.body ?: run {
            Log.e(TAG, "响应体为空")
            return false
        }
        
        // OkHttp reports -1 here when the length is unknown, and that value is stored as
        // totalBytes.
        val total = body.contentLength()
        Log.d(TAG, "文件大小: $total bytes")
        
        taskDao.updateTask(task.copy(
            totalBytes = total,
            updatedAt = System.currentTimeMillis()
        ))
        
        input = body.byteStream()
        fos = FileOutputStream(outputFile)
        val buffer = ByteArray(8192)
        var downloaded = 0L
        // Both markers start at the beginning of the copy, so the first progress record comes
        // after at least one second of transfer.
        var lastUpdate = System.currentTimeMillis()
        var lastDownloaded = 0L
        
        while (true) {
            val bytes = input.read(buffer)
            if (bytes == -1) break
            
            fos.write(buffer, 0, bytes)
            downloaded += bytes
            
            val now = System.currentTimeMillis()
            if (now - lastUpdate >= 1000) {
                // This is bytes per second over the last interval: 300000 new bytes in 1500 ms
                // gives 300000*1000/1500 = 200000. The divisor is always at least 1000.
                val speed = (downloaded - lastDownloaded) * 1000 / (now - lastUpdate)
                // An unknown or zero length reports progress 0 instead of dividing by it.
                val progress = if (total > 0) downloaded.toFloat() / total else 0f
                
                taskDao.updateTask(task.copy(
                    progress = progress,
                    downloadedBytes = downloaded,
                    speed = speed,
                    updatedAt = now
                ))
                
                lastUpdate = now
                lastDownloaded = downloaded
                Log.d(TAG, "下载进度: ${(progress * 100).toInt()}% ($downloaded/$total)")
            }
        }
        
        Log.d(TAG, "下载完成: $downloaded bytes")
        return true
        
    } catch (e: Exception) {
        Log.e(TAG, "下载异常: ${e.message}", e)
        return false
    } finally {
        // Close errors are only logged, so the value already returned from the try stands.
        try {
            fos?.close()
            input?.close()
            response?.close()
        } catch (e: Exception) {
            Log.e(TAG, "关闭流失败", e)
        }
    }
}
