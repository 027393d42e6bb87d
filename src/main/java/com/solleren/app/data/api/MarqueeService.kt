/*
 * Loads marquee texts and a frontend base URL from the site-settings endpoint, trying each
 * configured API base URL in turn. The first parsed result is cached and returned by later load
 * calls. If all servers fail, an empty MarqueeData is returned and not cached, so the next call
 * tries again.
 */
package com.solleren.app.data.api

import com.solleren.app.config.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 跑马灯服务 —— 从服务器获取固定文案 + 前端URL
 */
object MarqueeService {

    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    /**
     * Volatile so a value set on an IO thread is visible to other threads; only load sets it.
     */
    @Volatile
    var cached: MarqueeData? = null
        private set

    suspend fun load(): MarqueeData = withContext(Dispatchers.IO) {
        // 使用缓存
        cached?.let { return@withContext it }

        for (apiUrl in AppConfig.API_BASE_URLS) {
            try {
                // The timestamp gives each request a distinct URL.
                val timestamp = System.currentTimeMillis()
                val request = Request.Builder()
                    .url("$apiUrl/api/site-settings?t=$timestamp")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .build()

                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // A missing body or a missing data object skips to the next base URL.
                    val body = response.body?.string() ?: continue
                    val json = JSONObject(body)
                    val data = json.optJSONObject("data") ?: continue

                    // Trim turns whitespace-only values into empty strings, and absent keys also
                    // yield empty strings.
                    val marquee = MarqueeData(
                        hotRecommend = data.optString("site_marquee_hot_recommend", "").trim(),
                        freeZone = data.optString("site_marquee_free_zone", "").trim(),
                        latestUpdate = data.optString("site_marquee_latest_update", "").trim(),
                        relatedRecommend = data.optString("site_marquee_related_recommend", "").trim(),
                        frontendBaseUrl = data.optString("frontend_base_url", "").trim()
                    )

                    cached = marquee
                    return@withContext marquee
                } else {
                    response.close()
                }
            } catch (_: Exception) {
                // Network errors and malformed JSON also fall through to the next base URL.
                continue
            }
        }

        // 全部失败返回空
        MarqueeData()
    }
}
