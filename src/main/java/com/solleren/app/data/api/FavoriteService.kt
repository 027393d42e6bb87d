/*
 * Wraps three video-favorite HTTP calls (listing a page, checking one video, toggling one video)
 * as suspend functions that run their blocking OkHttp calls on the IO dispatcher. Each call tries
 * the base URLs in AppConfig.API_BASE_URLS in order, and returns from the first one whose reply it
 * accepts. An exception or a rejected reply moves it on to the next base URL. When no base URL
 * succeeds, it returns a failed Result with a fixed message. All calls share one client and send
 * the same User-Agent, a Referer of the current base URL and a bearer token.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.VideoFavorite
import com.solleren.app.data.model.VideoFavoriteResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 收藏服务
 * 只支持视频收藏
 */
object FavoriteService {

    /**
     * Built once and shared by all three functions, so calls reuse one connection pool; both
     * timeouts are AppConfig.API_TIMEOUT seconds.
     */
    private val client = OkHttpClient.Builder()
            .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
            .build()

    /**
     * 获取视频收藏列表
     */
    suspend fun getVideoFavorites(
        userId: Int,
        page: Int,
        token: String
    ): Result<VideoFavoriteResponse> = withContext(Dispatchers.IO) {
        // return@withContext inside forEach leaves the whole function on the first accepted reply;
        // if the base URL list is empty, control goes straight to the failure at the end.
        AppConfig.API_BASE_URLS.forEach { baseUrl ->
            try {
                // The Uri builder encodes the query values, so userId 5 and page 2 give
                // /api/video-favorites?userId=5&page=2 after the base URL.
                val urlBuilder = Uri.parse("$baseUrl/api/video-favorites").buildUpon()
                urlBuilder.appendQueryParameter("userId", userId.toString())
                urlBuilder.appendQueryParameter("page", page.toString())
                val url = urlBuilder.build().toString()

                val request = Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                        .addHeader("Referer", "$baseUrl/")
                        .addHeader("Authorization", "Bearer $token")
                        .build()

                val response = client.newCall(request).execute()
                // A missing body becomes an empty string, which JSONObject rejects with an
                // exception, so the catch below moves on to the next base URL.
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    // getBoolean throws if "success" is absent, and a false value falls through to
                    // the next base URL instead of returning a failure here.
                    if (json.getBoolean("success")) {
                        val itemsArray = json.getJSONArray("items")
                        val items = mutableListOf<VideoFavorite>()

                        for (i in 0 until itemsArray.length()) {
                            val itemJson = itemsArray.getJSONObject(i)
                            // A missing id, title or cover throws and discards the whole page for
                            // this base URL; the date fields try the camelCase key first and then
                            // the snake_case key.
                            items.add(VideoFavorite(
                                    id = itemJson.getInt("id"),
                                    title = itemJson.getString("title"),
                                    cover = itemJson.getString("cover"),
                                    favoriteAt = itemJson.optString("favoriteAt", null)
                                            ?: itemJson.optString("favorite_at", null),
                                    createdAt = itemJson.optString("createdAt", null)
                                            ?: itemJson.optString("created_at", null),
                                    area = itemJson.optString("area", null),
                                    coinPrice = if (itemJson.has("coinPrice"))
                                        itemJson.optInt("coinPrice", 0)
                                    else null,
                                    isFree = if (itemJson.has("isFree"))
                                        itemJson.optBoolean("isFree", false)
                                    else null
                            ))
                        }

                        // hasMore and page are read strictly, so a reply lacking either is also
                        // treated as a failure for this base URL.
                        return@withContext Result.success(
                                VideoFavoriteResponse(
                                        success = true,
                                        items = items,
                                        hasMore = json.getBoolean("hasMore"),
                                        page = json.getInt("page")
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                // Network errors, timeouts and JSON parse errors all land here and are only
                // printed.
                e.printStackTrace()
            }
        }

        // The message carries no cause from the individual attempts.
        Result.failure(Exception("获取收藏列表失败"))
    }

    /**
     * 检查视频收藏状态
     */
    suspend fun checkVideoFavorite(
        userId: Int,
        videoId: Int,
        token: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        AppConfig.API_BASE_URLS.forEach { baseUrl ->
            try {
                val urlBuilder = Uri.parse("$baseUrl/api/video-favorites/check").buildUpon()
                urlBuilder.appendQueryParameter("userId", userId.toString())
                urlBuilder.appendQueryParameter("videoId", videoId.toString())
                val url = urlBuilder.build().toString()

                val request = Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                        .addHeader("Referer", "$baseUrl/")
                        .addHeader("Authorization", "Bearer $token")
                        .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    if (json.getBoolean("success")) {
                        // A successful reply without "favorited" reports the video as not
                        // favorited.
                        return@withContext Result.success(json.optBoolean("favorited", false))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        Result.failure(Exception("检查收藏状态失败"))
    }

    /**
     * 切换视频收藏状态
     */
    suspend fun toggleVideoFavorite(
        userId: Int,
        videoId: Int,
        token: String
    ): Result<Map<String, Any>> = withContext(Dispatchers.IO) {
        AppConfig.API_BASE_URLS.forEach { baseUrl ->
            try {
                val url = "$baseUrl/api/video-favorites/toggle"
                // The ids travel as a JSON body rather than as query parameters.
                val json = JSONObject().apply {
                    put("userId", userId)
                    put("videoId", videoId)
                }

                val body = json.toString()
                        .toRequestBody("application/json".toMediaType())

                val request = Request.Builder()
                        .url(url)
                        .post(body)
                        .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                        .addHeader("Referer", "$baseUrl/")
                        .addHeader("Authorization", "Bearer $token")
                        .addHeader("Content-Type", "application/json")
                        .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                // Unlike the other two calls, any 2xx reply is accepted whatever its success flag,
                // so the caller must read "success" from the returned map.
                if (response.isSuccessful) {
                    val responseJson = JSONObject(responseBody)
                    // The server key "favorited" is exposed as "isFavorited"; absent fields
                    // default to false or an empty message.
                    val result = mapOf(
                            "success" to responseJson.optBoolean("success", false),
                            "isFavorited" to responseJson.optBoolean("favorited", false),
                            "message" to responseJson.optString("message", "")
                    )
                    // A 2xx reply with success false still returns here and is not retried on
                    // another base URL.
                    return@withContext Result.success(result)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached only when every base URL gave a non-2xx reply or threw.
        Result.failure(Exception("操作失败"))
    }
}
