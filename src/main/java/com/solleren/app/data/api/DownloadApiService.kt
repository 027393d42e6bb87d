/*
 * Wraps the server's video-download endpoints (download info, unlocking, download URLs,
 * unlock-record listing, marking and deletion) as suspend functions that return Result values.
 * Every function tries each entry of AppConfig.API_BASE_URLS in order and stops at the first
 * usable answer. An HTTP error, a missing or unparsable body, or a network exception on one base
 * URL moves on to the next. When the list is exhausted or empty, a generic failure is returned.
 * Each request carries the same User-Agent, a Referer built from the base URL being tried, and a
 * Bearer header built from the caller's token.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.DownloadInfo
import com.solleren.app.data.model.UnlockRecord
import com.solleren.app.data.model.UnlockRecordsResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Being an object, it has one instance, so every function below shares the single client and its
 * connection pool. No other mutable state is kept between calls.
 */
object DownloadApiService {

    /**
     * Connect, read and write timeouts all use AppConfig.API_TIMEOUT in seconds. A slow host can
     * therefore cost up to that much per phase before the loops below give up on it and try the
     * next base URL.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .build()

    /**
     * 获取下载信息（解锁状态、价格）
     */
    suspend fun getDownloadInfo(
        videoId: Int,
        token: String
    ): Result<DownloadInfo> = withContext(Dispatchers.IO) {
        // The first base URL that returns HTTP 2xx with success=true wins. Any other outcome on
        // one host, including a thrown parse error, falls through to the next host.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val url = "$baseUrl/api/video-download/$videoId/download-info"
                android.util.Log.d("DownloadAPI", "getDownloadInfo URL: $url")

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                // execute() blocks the calling thread. That is why the whole body runs inside
                // withContext(Dispatchers.IO) rather than on the caller's dispatcher.
                val response = client.newCall(request).execute()
                // A missing body becomes an empty string. JSONObject then throws on it, the catch
                // below logs the error, and the loop continues.
                val body = response.body?.string() ?: ""
                android.util.Log.d("DownloadAPI", "getDownloadInfo response code: ${response.code}")
                android.util.Log.d("DownloadAPI", "getDownloadInfo response: $body")

                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    // getBoolean throws if "success" is absent, which is handled like any other
                    // failure on this host.
                    if (json.getBoolean("success")) {
                        val data = json.getJSONObject("data")

                        // The unlock record is optional. When "unlockRecord" is absent or not an
                        // object, DownloadInfo carries null.
                        val unlockRecordJson = data.optJSONObject("unlockRecord")
                        val unlockRecord = if (unlockRecordJson != null) {
                            // Each field reads the camelCase key first and falls back to the
                            // snake_case key, then to a default. For example, a payload holding
                            // only "coin_amount": 20 gives optInt("coinAmount", 20), so the result
                            // is 20. Only "id" is mandatory, and its absence throws.
                            UnlockRecord(
                                id = unlockRecordJson.getInt("id"),
                                videoId = unlockRecordJson.optInt("videoId", unlockRecordJson.optInt("video_id", 0)),
                                videoTitle = unlockRecordJson.optString("videoTitle", unlockRecordJson.optString("video_title", "")),
                                coverUrl = unlockRecordJson.optString("coverUrl", unlockRecordJson.optString("cover_url", null)),
                                coinAmount = unlockRecordJson.optInt("coinAmount", unlockRecordJson.optInt("coin_amount", 0)),
                                episode = unlockRecordJson.optInt("episode", 1),
                                unlockedAt = unlockRecordJson.optString("unlockedAt", unlockRecordJson.optString("unlocked_at", "")),
                                expireAt = unlockRecordJson.optString("expireAt", unlockRecordJson.optString("expire_at", "")),
                                isDownloaded = unlockRecordJson.optBoolean("isDownloaded", unlockRecordJson.optBoolean("is_downloaded", false))
                            )
                        } else null

                        // title and playUrl use getString, so a response lacking either is
                        // rejected and the next base URL is tried. The other fields default, for
                        // example totalEpisodes to 1 and userBalance to 0.0.
                        val downloadInfo = DownloadInfo(
                            downloadCoinPrice = data.optInt("downloadCoinPrice", data.optInt("download_coin_price", 0)),
                            hasUnlockedDownload = data.optBoolean("hasUnlockedDownload", data.optBoolean("has_unlocked_download", false)),
                            title = data.getString("title"),
                            playUrl = data.getString("playUrl"),
                            totalEpisodes = data.optInt("totalEpisodes", data.optInt("total_episodes", 1)),
                            userBalance = data.optDouble("userBalance", data.optDouble("user_balance", 0.0)),
                            unlockRecord = unlockRecord
                        )
                        return@withContext Result.success(downloadInfo)
                    } else {
                        android.util.Log.e("DownloadAPI", "getDownloadInfo failed: ${json.optString("message", "获取下载信息失败")}")
                    }
                } else {
                    android.util.Log.e("DownloadAPI", "getDownloadInfo HTTP error: ${response.code}")
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadAPI", "getDownloadInfo exception", e)
                e.printStackTrace()
            }
        }
        // Reached when no base URL produced a parsable success. The individual causes are only
        // logged, not returned.
        Result.failure(Exception("获取下载信息失败"))
    }

    /**
     * 解锁下载
     */
    suspend fun unlockDownload(
        videoId: Int,
        token: String,
        episodes: List<Int> = emptyList()
    ): Result<Map<String, Any>> = withContext(Dispatchers.IO) {
        android.util.Log.d("DownloadAPI", "unlockDownload - videoId: $videoId, episodes: $episodes")

        // withIndex is used only to number the attempts in the logs.
        for ((index, baseUrl) in AppConfig.API_BASE_URLS.withIndex()) {
            try {
                val url = "$baseUrl/api/video-download/$videoId/unlock-download"
                android.util.Log.d("DownloadAPI", "unlockDownload - 尝试第${index + 1}个API: $url")

                // With no episodes the body is just "{}". The "episodes" key is sent only for a
                // non-empty list, e.g. [1, 2] gives {"episodes":[1,2]}.
                val jsonBody = JSONObject()
                if (episodes.isNotEmpty()) {
                    val episodesArray = JSONArray()
                    episodes.forEach { episodesArray.put(it) }
                    jsonBody.put("episodes", episodesArray)
                }

                val mediaType = "application/json; charset=utf-8".toMediaType()
                val body = jsonBody.toString().toRequestBody(mediaType)

                val request = Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("Content-Type", "application/json")
                    .build()

                android.util.Log.d("DownloadAPI", "unlockDownload - 开始请求...")

                val response = client.newCall(request).execute()

                val bodyString = response.body?.string() ?: ""
                android.util.Log.d("DownloadAPI", "unlockDownload - 响应码: ${response.code}")
                android.util.Log.d("DownloadAPI", "unlockDownload - 响应体: $bodyString")

                // 所有响应都尝试解析JSON
                if (bodyString.isNotEmpty()) {
                    // Unlike the other functions, any status code is accepted here as long as the
                    // body parses as JSON. Error statuses are turned into a message instead of
                    // moving on to the next host.
                    try {
                        val json = JSONObject(bodyString)
                        val result = mutableMapOf<String, Any>()
                        val msg = json.optString("message", "")

                        // The status code only decides the message and whether success comes from
                        // the body. A 400, 402 or 404 therefore still yields Result.success, so
                        // callers must read result["success"] rather than rely on
                        // Result.isSuccess.
                        when (response.code) {
                            200 -> {
                                // On 200 the server's own flag is used, defaulting to false when
                                // "success" is absent.
                                result["success"] = json.optBoolean("success", false)
                                result["message"] = msg
                                android.util.Log.d("DownloadAPI", "unlockDownload - 成功解锁")
                            }
                            400 -> {
                                // 已解锁
                                result["success"] = false
                                // An empty or missing server message is replaced by a fixed text
                                // per status. For example, a 402 with {"message":""} returns the
                                // built-in insufficient-balance text.
                                result["message"] = msg.takeIf { it.isNotEmpty() } ?: "该视频的下载权限尚未过期"
                                android.util.Log.d("DownloadAPI", "unlockDownload - 已解锁未过期")
                            }
                            402 -> {
                                result["success"] = false
                                result["message"] = msg.takeIf { it.isNotEmpty() } ?: "金币余额不足"
                                android.util.Log.d("DownloadAPI", "unlockDownload - 金币余额不足")
                            }
                            404 -> {
                                result["success"] = false
                                result["message"] = msg.takeIf { it.isNotEmpty() } ?: "视频不存在"
                                android.util.Log.d("DownloadAPI", "unlockDownload - 视频不存在")
                            }
                            else -> {
                                result["success"] = false
                                result["message"] = msg.takeIf { it.isNotEmpty() } ?: "解锁失败"
                                android.util.Log.w("DownloadAPI", "unlockDownload - 未知状态码: ${response.code}")
                            }
                        }
                        // Returning here means a host that answered with a JSON error body ends
                        // the search. Later base URLs are not tried.
                        return@withContext Result.success(result)
                    } catch (e: Exception) {
                        android.util.Log.e("DownloadAPI", "unlockDownload - JSON解析失败: ${e.message}")
                        // JSON解析失败，继续尝试下一个API
                    }
                }

                // Reached only when the body was empty or not valid JSON. The same POST is then
                // sent to the next base URL.
                android.util.Log.w("DownloadAPI", "unlockDownload - HTTP错误或无效响应: ${response.code}, 继续尝试下一个API")

            } catch (e: Exception) {
                android.util.Log.e("DownloadAPI", "unlockDownload - 异常 (API ${index + 1}): ${e.javaClass.simpleName}: ${e.message}", e)
                // 继续尝试下一个API
            }
        }
        android.util.Log.e("DownloadAPI", "unlockDownload - 所有API都失败")
        // The failure message speaks of connection problems, but it is also returned when every
        // host answered with an empty or non-JSON body.
        Result.failure(Exception("解锁失败：所有API地址都无法连接"))
    }

    /**
     * 获取下载链接
     */
    suspend fun getDownloadUrl(
        videoId: Int,
        token: String,
        episode: Int = 1
    ): Result<String> = withContext(Dispatchers.IO) {
        android.util.Log.d("DownloadAPI", "getDownloadUrl - videoId: $videoId, episode: $episode")

        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                var url = "$baseUrl/api/video-download/$videoId/download-url"
                // Uri.Builder adds and encodes the query. For example, episode 3 gives
                // ".../download-url?episode=3".
                val urlBuilder = Uri.parse(url).buildUpon()
                urlBuilder.appendQueryParameter("episode", episode.toString())
                url = urlBuilder.build().toString()
                android.util.Log.d("DownloadAPI", "getDownloadUrl - 请求 URL: $url")

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""
                android.util.Log.d("DownloadAPI", "getDownloadUrl - 响应码: ${response.code}")
                android.util.Log.d("DownloadAPI", "getDownloadUrl - 响应体: $body")

                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    // A success=false reply is logged and the next base URL is tried. A reply
                    // without data.downloadUrl throws and is treated the same way.
                    if (json.getBoolean("success")) {
                        val downloadUrl = json.getJSONObject("data").getString("downloadUrl")
                        android.util.Log.d("DownloadAPI", "getDownloadUrl - 成功获取: $downloadUrl")
                        return@withContext Result.success(downloadUrl)
                    } else {
                        android.util.Log.w("DownloadAPI", "getDownloadUrl - API 返回 success=false")
                    }
                } else {
                    android.util.Log.w("DownloadAPI", "getDownloadUrl - HTTP 错误: ${response.code}")
                }
            } catch (e: Exception) {
                android.util.Log.e("DownloadAPI", "getDownloadUrl - 异常", e)
                e.printStackTrace()
            }
        }
        android.util.Log.e("DownloadAPI", "getDownloadUrl - 所有 API 地址都失败")
        Result.failure(Exception("获取下载链接失败"))
    }

    /**
     * 获取解锁记录列表
     */
    suspend fun getUnlockRecords(
        page: Int,
        pageSize: Int,
        token: String
    ): Result<UnlockRecordsResponse> = withContext(Dispatchers.IO) {
        // Same host-by-host loop as above, but failures are only printed as stack traces, not
        // logged under the DownloadAPI tag.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                var url = "$baseUrl/api/video-download/unlock-records"
                val urlBuilder = Uri.parse(url).buildUpon()
                // Both paging values are sent as given, e.g. page=2 and pageSize=20 give
                // "?page=2&pageSize=20". No range check is done here.
                urlBuilder.appendQueryParameter("page", page.toString())
                urlBuilder.appendQueryParameter("pageSize", pageSize.toString())
                url = urlBuilder.build().toString()
                android.util.Log.d("DownloadAPI", "getUnlockRecords URL: $url")

                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""
                android.util.Log.d("DownloadAPI", "getUnlockRecords response code: ${response.code}")
                android.util.Log.d("DownloadAPI", "getUnlockRecords response: $body")

                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    // When success is false nothing is logged, and the loop silently moves to the
                    // next base URL.
                    if (json.getBoolean("success")) {
                        val dataObj = json.getJSONObject("data")
                        val itemsArray = dataObj.getJSONArray("items")
                        val items = mutableListOf<UnlockRecord>()

                        for (i in 0 until itemsArray.length()) {
                            val obj = itemsArray.getJSONObject(i)
                            // Fields use the same camelCase-then-snake_case fallback as in
                            // getDownloadInfo. A single item without "id" throws, which discards
                            // the whole page from this host.
                            val record = UnlockRecord(
                                id = obj.getInt("id"),
                                videoId = obj.optInt("videoId", obj.optInt("video_id", 0)),
                                videoTitle = obj.optString("videoTitle", obj.optString("video_title", "")),
                                coverUrl = obj.optString("coverUrl", obj.optString("cover_url", null)),
                                coinAmount = obj.optInt("coinAmount", obj.optInt("coin_amount", 0)),
                                episode = obj.optInt("episode", 1),
                                unlockedAt = obj.optString("unlockedAt", obj.optString("unlocked_at", "")),
                                expireAt = obj.optString("expireAt", obj.optString("expire_at", "")),
                                isDownloaded = obj.optBoolean("isDownloaded", obj.optBoolean("is_downloaded", false))
                            )
                            items.add(record)
                        }

                        // success is always true in the returned object. hasMore, page and
                        // pageSize are read with strict getters, so a missing one rejects the
                        // response.
                        return@withContext Result.success(
                            UnlockRecordsResponse(
                                success = true,
                                items = items,
                                hasMore = dataObj.getBoolean("hasMore"),
                                page = dataObj.getInt("page"),
                                pageSize = dataObj.getInt("pageSize")
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        Result.failure(Exception("获取解锁记录失败"))
    }

    /**
     * 标记已下载
     */
    suspend fun markDownloaded(
        recordId: Int,
        token: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val url = "$baseUrl/api/video-download/unlock-records/$recordId/mark-downloaded"

                // An empty byte array is used as the body because the POST builder requires one.
                val request = Request.Builder()
                    .url(url)
                    .post(ByteArray(0).toRequestBody())
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""

                // Any 2xx status counts. The Boolean inside the Result is the server's "success"
                // flag, so Result.success(false) is possible. A non-JSON 2xx body throws and moves
                // on to the next base URL.
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    return@withContext Result.success(json.optBoolean("success", false))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Non-2xx replies and exceptions from every host all end here.
        Result.failure(Exception("标记失败"))
    }

    /**
     * 删除解锁记录
     */
    suspend fun deleteUnlockRecord(
        recordId: Int,
        token: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                // The record id is appended to the path as is.
                val url = "$baseUrl/api/video-download/unlock-records/$recordId"

                val request = Request.Builder()
                    .url(url)
                    .delete()
                    .addHeader("User-Agent", "AIXV-AndroidApp")
                    .addHeader("Referer", "$baseUrl/")
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""

                // Handled like markDownloaded: the first 2xx reply decides the result, and its
                // "success" flag defaults to false when absent.
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    return@withContext Result.success(json.optBoolean("success", false))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returned when every base URL gave a non-2xx status or threw.
        Result.failure(Exception("删除失败"))
    }
}
