/*
 * Fetches the in-app announcement by trying each address in AppConfig.API_BASE_URLS in list order
 * and returning the first response Gson can parse. A non-2xx status, a null body or any thrown
 * exception moves on to the next address. Only when every address fails does it return a failure
 * Result. hasShownAnnouncement is a mutable flag for callers; nothing here reads or sets it.
 */
package com.solleren.app.data.api

import android.util.Log

import com.solleren.app.config.AppConfig
import com.google.gson.Gson

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

object AnnouncementService {

    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    // 标记是否已经显示过公告
    var hasShownAnnouncement = false

    /**
     * 获取应用内公告
     */
    suspend fun getAppAnnouncement(): Result<AppAnnouncementResponse> {
        Log.d("AnnouncementService", "开始获取公告，API地址数量: ${AppConfig.API_BASE_URLS.size}")
        
        // 尝试所有API地址
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val url = "$baseUrl/api/site-settings/app-announcement"
                Log.d("AnnouncementService", "尝试请求: $url")

                val request = Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Aixv-AndroidApp/1.0")
                    .addHeader("Referer", "$baseUrl/")
                    .build()

                // execute() is synchronous, so the thread running the calling coroutine blocks
                // until the response or the timeout.
                val response = client.newCall(request).execute()
                val statusCode = response.code
                Log.d("AnnouncementService", "响应状态码: $statusCode")

                // A 2xx response with a body returns at once; any other outcome falls through to
                // close() and the next address.
                if (response.isSuccessful) {
                    val responseBody = response.body?.string()
                    Log.d("AnnouncementService", "响应内容: $responseBody")
                    if (responseBody != null) {
                        val gson = Gson()
                        val result = gson.fromJson(responseBody, AppAnnouncementResponse::class.java)
                        Log.d("AnnouncementService", "解析结果: success=${result.success}, hasAnnouncement=${result.hasAnnouncement}")
                        return Result.success(result)
                    }
                }
                response.close()
            } catch (e: Exception) {
                // Parse errors from Gson are caught here too, so a malformed body also moves on to
                // the next address.
                Log.e("AnnouncementService", "请求失败: $baseUrl", e)
            }
        }

        Log.e("AnnouncementService", "所有API地址都失败")
        return Result.failure(Exception("Failed to fetch announcement"))
    }
}
