/*
 * Checks the server for a newer app version and, on request, streams the install package into app
 * storage with progress reports before handing it to the system installer through a FileProvider
 * URI. checkUpdate and downloadWithProgress are independent, and the caller decides from the check
 * result whether to download. downloadWithProgress runs the whole sequence on the IO dispatcher:
 * request, copy loop, final progress, onComplete, then installApk. The download uses its own
 * OkHttp client, separate from the Retrofit API client.
 */
package com.solleren.app.update

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.solleren.app.config.AppConfig
import com.solleren.app.data.AppVersionResponse
import com.solleren.app.network.RetrofitClient
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 应用更新：检查新版本、带进度下载安装包、交给系统安装器
 */
object UpdateManager {

    private const val TAG = "UpdateManager"

    /**
     * Built on the first download only; the 60-second read timeout limits each wait for data, not
     * the whole transfer.
     */
    private val downloadClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /**
     * 以本应用的版本号询问服务器；请求失败返回 null（按无更新处理）
     */
    suspend fun checkUpdate(context: Context): AppVersionResponse? {
        return try {
            // Only the version code is sent; whether an update exists is decided by the server's
            // response.
            RetrofitClient.apiService.checkAppVersion(AppConfig.VERSION_CODE)
        } catch (e: Exception) {
            Log.e(TAG, "检查更新失败: ${e.message}")
            null
        }
    }

    /**
     * 在后台下载安装包到应用文件目录，onProgress(百分比, 速度文本)；完成后调用 onComplete 并打开安装界面。
     * 回调在后台线程执行。
     */
    fun downloadWithProgress(
        context: Context,
        downloadUrl: String,
        versionName: String,
        onProgress: (Int, String) -> Unit,
        onComplete: () -> Unit,
        onError: (String) -> Unit
    ) {
        // The application context is kept so the coroutine does not hold on to an Activity.
        val appContext = context.applicationContext
        // A new scope not tied to any lifecycle, so nothing cancels the download when the calling
        // screen goes away.
        CoroutineScope(Dispatchers.IO).launch {
            val dir = File(appContext.filesDir, "update")
            // The name is built from the app name and versionName, so downloading the same version
            // again overwrites the earlier file.
            val apkFile = File(dir, "${AppConfig.APP_NAME}_$versionName.apk")
            try {
                dir.mkdirs()
                val request = Request.Builder().url(downloadUrl).get().build()
                downloadClient.newCall(request).execute().use { response ->
                    val body = response.body
                    // The output file has not been opened yet, so nothing is written on this path
                    // and onComplete is never called.
                    if (!response.isSuccessful || body == null) {
                        onError("HTTP ${response.code}")
                        return@launch
                    }
                    // contentLength is -1 when the size is unknown; progress then stays 0 until
                    // the final report of 100.
                    val total = body.contentLength()
                    var downloaded = 0L
                    var lastProgress = -1
                    val startTime = System.currentTimeMillis()
                    var lastReportTime = 0L
                    body.byteStream().use { input ->
                        apkFile.outputStream().use { output ->
                            val buffer = ByteArray(8 * 1024)
                            while (true) {
                                val read = input.read(buffer)
                                if (read == -1) break
                                output.write(buffer, 0, read)
                                downloaded += read
                                val now = System.currentTimeMillis()
                                // Example: total 2,000,000 and downloaded 1,000,000 gives
                                // 1,000,000 × 100 / 2,000,000 = 50; multiplying first in Long
                                // keeps integer precision.
                                val progress = if (total > 0) (downloaded * 100 / total).toInt() else 0
                                // 进度变化或每 500ms 报告一次
                                if (progress != lastProgress || now - lastReportTime >= 500) {
                                    lastProgress = progress
                                    lastReportTime = now
                                    onProgress(progress, formatSpeed(downloaded, now - startTime))
                                }
                            }
                        }
                    }
                    // Guarantees one report of 100 even when the size was unknown or the last
                    // computed percent fell short.
                    if (lastProgress != 100) {
                        onProgress(100, formatSpeed(downloaded, System.currentTimeMillis() - startTime))
                    }
                }
                // onComplete runs on the IO thread, before the installer is opened.
                onComplete()
                installApk(appContext, apkFile)
            } catch (e: Exception) {
                Log.e(TAG, "下载更新失败: ${e.message}", e)
                // installApk is inside the try, so if it throws, the file is deleted and onError
                // runs after onComplete has already run.
                apkFile.delete()
                onError(e.message ?: "下载失败")
            }
        }
    }

    /**
     * 把下载好的安装包交给系统安装器
     */
    fun installApk(context: Context, apkFile: File) {
        // The authority must match a FileProvider declared with this suffix whose paths include
        // filesDir/update; otherwise getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // Required because the context is usually the application context, which cannot start
            // an activity without a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Lets the installer read the content URI, since it cannot read this app's files
            // directly.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(intent)
    }

    private fun formatSpeed(bytes: Long, elapsedMs: Long): String {
        // Example: 3,145,728 bytes in 2000 ms gives 1,572,864 B/s, which prints as "1.50 MB/s";
        // zero elapsed time treats the byte count as the per-second rate.
        val bytesPerSecond = if (elapsedMs > 0) bytes * 1000.0 / elapsedMs else bytes.toDouble()
        return when {
            // Locale.US keeps "." as the decimal mark whatever the device locale.
            bytesPerSecond >= 1024 * 1024 -> String.format(Locale.US, "%.2f MB/s", bytesPerSecond / (1024 * 1024))
            bytesPerSecond >= 1024 -> String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1024)
            else -> String.format(Locale.US, "%.0f B/s", bytesPerSecond)
        }
    }
}
