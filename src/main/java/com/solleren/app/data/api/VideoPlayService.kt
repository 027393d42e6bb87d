/*
 * Fetches a video's playback details and performs coin unlocks against a list of backend base
 * URLs, trying each in order until one gives a usable answer. Both suspend functions switch to the
 * IO dispatcher and make blocking OkHttp calls through one shared client. Each turns JSON
 * responses into a Kotlin result and returns a failed Result only after every base URL has been
 * tried. No call order is needed between the two functions.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.VideoPlayDetail
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 视频播放详情API服务（带Token认证）
 */
object VideoPlayService {
    
    /**
     * Shared by both functions, so the connect and read timeouts (AppConfig.API_TIMEOUT, in
     * seconds) apply to every request this object makes.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()
    
    /**
     * 获取视频播放详情（带Token）
     * @param videoId 视频ID
     * @param episode 集数（默认1）
     * @param token 用户Token（可选）
     * @return 视频播放详情，所有地址都失败时返回失败结果
     */
    suspend fun getVideoPlayDetail(videoId: Int, episode: Int = 1, token: String?): Result<VideoPlayDetail> = withContext(Dispatchers.IO) {
        val apiEndpoints = AppConfig.API_BASE_URLS
        
        // Base URLs are tried in list order and the first usable response wins; an empty list goes
        // straight to the failure result below.
        for (baseUrl in apiEndpoints) {
            try {
                // The Uri builder encodes the query values, so videoId 42 and episode 3 give
                // "<base>/api/videos/play?id=42&episode=3".
                val urlBuilder = Uri.parse("$baseUrl/api/videos/play").buildUpon()
                urlBuilder.appendQueryParameter("id", videoId.toString())
                urlBuilder.appendQueryParameter("episode", episode.toString())
                
                val url = urlBuilder.build().toString()
                
                val requestBuilder = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                
                // 添加Token到请求头
                if (token != null) {
                    // The header is added only for a non-null token, so guests send no
                    // Authorization header.
                    requestBuilder.addHeader("Authorization", "Bearer $token")
                }
                
                val request = requestBuilder.build()
                // execute() blocks the thread, which is why the whole function runs in
                // withContext(Dispatchers.IO).
                val response = client.newCall(request).execute()
                // A missing body becomes an empty string, which makes the JSONObject constructor
                // throw, so the catch moves on to the next base URL.
                val body = response.body?.string() ?: ""
                
                // A non-2xx status throws nothing; the loop just falls through to the next base
                // URL.
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    // If "success" is false, this base URL is also skipped rather than returned as
                    // an error. If the key is missing, getBoolean throws and the catch moves on.
                    if (json.getBoolean("success")) {
                        val video = json.getJSONObject("video")
                        
                        // Fields read with get* are required, and a missing one throws and moves
                        // to the next base URL. Fields read with opt* fall back to the given
                        // default. For the nullable strings, isNull is true for both a JSON null
                        // and a missing key, so both give Kotlin null.
                        val detail = VideoPlayDetail(
                            id = video.getInt("id"),
                            title = video.getString("title"),
                            cover = video.getString("cover"),
                            area = video.getString("area"),
                            categoryId = video.getInt("categoryId"),
                            views = video.getInt("views"),
                            createdAt = video.getString("createdAt"),
                            totalEpisodes = video.getInt("totalEpisodes"),
                            currentEpisode = video.getInt("currentEpisode"),
                            playUrl = if (video.isNull("playUrl")) null else video.optString("playUrl"),
                            canPlay = video.optBoolean("canPlay", false),
                            requireLogin = video.optBoolean("requireLogin", false),
                            requireUpgrade = video.optBoolean("requireUpgrade", false),
                            upgradeLevel = if (video.isNull("upgradeLevel")) null else video.optString("upgradeLevel"),
                            upgradeMemberName = if (video.isNull("upgradeMemberName")) null else video.optString("upgradeMemberName"),
                            isPreview = video.optBoolean("isPreview", false),
                            previewEnabled = video.optBoolean("previewEnabled", false),
                            previewTimesPerDay = video.optInt("previewTimesPerDay", 0),
                            previewDurationSeconds = video.optInt("previewDurationSeconds", 0),
                            previewQuotaExhausted = video.optBoolean("previewQuotaExhausted", false),
                            coinPrice = video.optInt("coinPrice", 0),
                            hasCoinUnlocked = video.optBoolean("hasCoinUnlocked", false),
                            canCoinUnlock = video.optBoolean("canCoinUnlock", false),
                            insufficientBalance = video.optBoolean("insufficientBalance", false),
                            needCoinPayment = video.optBoolean("needCoinPayment", false),
                            userBalance = video.optDouble("userBalance", 0.0)
                        )
                        
                        return@withContext Result.success(detail)
                    }
                }
            } catch (e: Exception) {
                // Any failure on this base URL, whether network, JSON or URL building, is only
                // logged before the next one is tried.
                e.printStackTrace()
                continue
            }
        }
        
        // Reached only when no base URL returned a successful response with success true.
        Result.failure(Exception("所有API地址请求失败"))
    }
    
    /**
     * 使用金币解锁视频
     * @param userId 用户ID
     * @param videoId 视频ID
     * @param token 用户Token
     * @return 解锁结果
     */
    suspend fun unlockWithCoins(userId: Int, videoId: Int, token: String): Result<Map<String, Any>> = withContext(Dispatchers.IO) {
        val apiEndpoints = AppConfig.API_BASE_URLS
        
        for (baseUrl in apiEndpoints) {
            try {
                val url = "$baseUrl/api/videos/unlock"
                
                // The request body is {"userId": userId, "videoId": videoId}, and the user also
                // comes through the Bearer token header.
                val json = JSONObject().apply {
                    put("userId", userId)
                    put("videoId", videoId)
                }
                
                val requestBody = json.toString()
                    .toRequestBody("application/json".toMediaType())
                
                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("Content-Type", "application/json")
                    .build()
                
                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""
                
                // Unlike the detail call, any 2xx response counts as success even when the server
                // reports success false. Callers must read the map's "success" key, which defaults
                // to false, and "message", which defaults to an empty string.
                if (response.isSuccessful) {
                    val data = JSONObject(body)
                    val result = mutableMapOf<String, Any>()
                    result["success"] = data.optBoolean("success", false)
                    result["message"] = data.optString("message", "")
                    return@withContext Result.success(result)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                continue
            }
        }
        
        // Returned after every base URL has failed with a non-2xx status or an exception.
        Result.failure(Exception("解锁失败，请稍后重试"))
    }
}
