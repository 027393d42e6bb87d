/*
 * Fetches video lists, membership groups and the user profile from a JSON REST API, trying each
 * base URL in AppConfig.API_BASE_URLS in order until one gives a usable answer. The public suspend
 * functions switch to Dispatchers.IO. The video functions pass a parameter map to getVideos or
 * getVideosWithPagination, which build the query string, send a GET with a bearer token and turn
 * each JSON item into a Video through parseVideo. When a URL throws, gets a non-2xx status or
 * returns an unexpected body, the next URL is tried. A failed Result comes back only after every
 * URL has been tried. All calls share one OkHttpClient.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object VideoService {
    
    /**
     * Connect and read timeouts are set separately, each in seconds from AppConfig.API_TIMEOUT, so
     * one slow request can wait for the connect plus the read before the next base URL is tried.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()
    
    /**
     * The limit is fixed at 10, and random and t appear only when non-null; for example random =
     * null and t = 42 give "?limit=10&t=42".
     */
    suspend fun getVipHotVideos(token: String, random: String? = null, t: Long? = null): Result<List<Video>> = withContext(Dispatchers.IO) {
        getVideos(token, "/api/videos/vip/hot", mapOf("limit" to "10", "random" to random, "t" to t?.toString()))
    }
    
    suspend fun getSvipHotVideos(token: String, random: String? = null, t: Long? = null): Result<List<Video>> = withContext(Dispatchers.IO) {
        getVideos(token, "/api/videos/svip/hot", mapOf("limit" to "10", "random" to random, "t" to t?.toString()))
    }
    
    suspend fun getFreeVideos(token: String, area: String, random: String? = null, t: Long? = null): Result<List<Video>> = withContext(Dispatchers.IO) {
        // The area parameter is always sent, and userId is always the literal "0".
        getVideos(token, "/api/videos/free", mapOf("area" to area, "limit" to "10", "userId" to "0", "random" to random, "t" to t?.toString()))
    }
    
    // 最新 VIP 视频（分页）
    suspend fun getVipLatestVideos(
        token: String,
        page: Int = 1,
        categoryId: Int = 0,
        keyword: String? = null,
        pageSize: Int = 10
    ): Result<VideoListResponse> = withContext(Dispatchers.IO) {
        // Page, categoryId and pageSize are always sent, and keyword only when non-null; for
        // example page 2 with defaults gives "?page=2&categoryId=0&pageSize=10".
        getVideosWithPagination(token, "/api/videos/vip/latest", mapOf(
            "page" to page.toString(),
            "categoryId" to categoryId.toString(),
            "keyword" to keyword,
            "pageSize" to pageSize.toString()
        ))
    }
    
    // 最新 SVIP 视频（分页）
    suspend fun getSvipLatestVideos(
        token: String,
        page: Int = 1,
        categoryId: Int = 0,
        keyword: String? = null,
        pageSize: Int = 10
    ): Result<VideoListResponse> = withContext(Dispatchers.IO) {
        // Same query shape as getVipLatestVideos, sent to the SVIP path.
        getVideosWithPagination(token, "/api/videos/svip/latest", mapOf(
            "page" to page.toString(),
            "categoryId" to categoryId.toString(),
            "keyword" to keyword,
            "pageSize" to pageSize.toString()
        ))
    }
    
    /**
     * Returns on the first base URL whose response parses. A non-2xx status or an unparseable body
     * falls through the loop to the next URL without logging.
     */
    private fun getVideos(token: String, endpoint: String, params: Map<String, String?>): Result<List<Video>> {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val urlBuilder = Uri.parse("$baseUrl$endpoint").buildUpon()
                params.forEach { (key, value) ->
                    if (value != null) {
                        // appendQueryParameter URL-encodes the value, so keywords with spaces or
                        // non-ASCII text are safe to pass through.
                        urlBuilder.appendQueryParameter(key, value)
                    }
                }
                val url = urlBuilder.build().toString()
                
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .build()
                
                // execute() blocks the thread, which is acceptable here because every public
                // caller has already moved onto Dispatchers.IO.
                val response = client.newCall(request).execute()
                // A missing body becomes an empty string, which fails both parse attempts below
                // and so moves on to the next URL.
                val responseBody = response.body?.string() ?: ""
                
                if (response.isSuccessful) {
                    // 先按纯数组解析，失败再按 {success, videos} 对象解析
                    try {
                        // A plain top-level array is tried first. If any element lacks a required
                        // field, parseVideo throws and the whole array is dropped, not just that
                        // item.
                        val videosArray = JSONArray(responseBody)
                        val videos = mutableListOf<Video>()
                        
                        for (i in 0 until videosArray.length()) {
                            val videoJson = videosArray.getJSONObject(i)
                            videos.add(parseVideo(videoJson))
                        }
                        
                        return Result.success(videos)
                    } catch (e: Exception) {
                        try {
                            val json = JSONObject(responseBody)
                            // getBoolean throws when "success" is absent, and the inner catch
                            // swallows that. With success false, control also leaves this block
                            // and goes on to the next URL.
                            if (json.getBoolean("success")) {
                                val videosArray = json.getJSONArray("videos")
                                val videos = mutableListOf<Video>()
                                
                                for (i in 0 until videosArray.length()) {
                                    val videoJson = videosArray.getJSONObject(i)
                                    videos.add(parseVideo(videoJson))
                                }
                                
                                return Result.success(videos)
                            }
                        } catch (e2: Exception) {
                        }
                    }
                }
            } catch (e: Exception) {
                // Network and I/O errors are only printed, and then the loop moves on to the next
                // base URL.
                e.printStackTrace()
            }
        }
        
        // Reached when every URL has failed or when the URL list is empty. The individual causes
        // are not included in this exception.
        return Result.failure(Exception("所有API地址请求失败"))
    }
    
    /**
     * Accepts only the object form with success and videos. Missing page, hasMore and total
     * default to 1, false and 0.
     */
    private fun getVideosWithPagination(token: String, endpoint: String, params: Map<String, String?>): Result<VideoListResponse> {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val urlBuilder = Uri.parse("$baseUrl$endpoint").buildUpon()
                params.forEach { (key, value) ->
                    if (value != null) {
                        urlBuilder.appendQueryParameter(key, value)
                    }
                }
                val url = urlBuilder.build().toString()
                
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .build()
                
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""
                
                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    // A missing "success" key throws here and is caught below, so it is treated
                    // like a failed URL.
                    if (json.getBoolean("success")) {
                        val videosArray = json.getJSONArray("videos")
                        val videos = mutableListOf<Video>()
                        
                        for (i in 0 until videosArray.length()) {
                            val videoJson = videosArray.getJSONObject(i)
                            videos.add(parseVideo(videoJson))
                        }
                        
                        // For example, {"success":true,"videos":[],"hasMore":true} gives page 1,
                        // hasMore true, total 0 and an empty list.
                        return Result.success(VideoListResponse(
                            success = true,
                            page = json.optInt("page", 1),
                            hasMore = json.optBoolean("hasMore", false),
                            total = json.optInt("total", 0),
                            videos = videos
                        ))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        return Result.failure(Exception("所有API地址请求失败"))
    }
    
    // 会员组配置
    suspend fun getMemberGroups(token: String): Result<List<Map<String, Any>>> = withContext(Dispatchers.IO) {
        // Uses the same fallback loop as the video helpers, but the parsing is done inline and
        // returns loosely typed maps.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val url = "$baseUrl/api/auth/member-groups"
                
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .build()
                
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""
                
                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    if (json.optBoolean("success", false)) {
                        // The continue goes to the next base URL when "data" is absent, so a
                        // success response without data does not count as an empty result.
                        val dataArray = json.optJSONArray("data") ?: continue
                        val groups = mutableListOf<Map<String, Any>>()
                        
                        for (i in 0 until dataArray.length()) {
                            val item = dataArray.getJSONObject(i)
                            val group = mutableMapOf<String, Any>()
                            // Each map holds Int values for id and max_concurrent_downloads and
                            // String values for name and member_type. Missing fields take
                            // defaults, with 2 used for concurrent downloads.
                            group["id"] = item.optInt("id", 0)
                            group["name"] = item.optString("name", "")
                            group["member_type"] = item.optString("member_type", "")
                            group["max_concurrent_downloads"] = item.optInt("max_concurrent_downloads", 2)
                            groups.add(group)
                        }
                        
                        // A labeled return is required because a plain return cannot leave the
                        // withContext lambda.
                        return@withContext Result.success(groups)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        return@withContext Result.failure(Exception("所有API地址请求失败"))
    }
    
    /**
     * Sends the bearer token and expects {"success":true,"user":{...}}. A missing "user" object
     * throws, and the next base URL is then tried.
     */
    suspend fun getUserProfile(token: String): Result<UserProfile> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val url = "$baseUrl/api/auth/profile"
                
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .build()
                
                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""
                
                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    if (json.getBoolean("success")) {
                        val user = json.getJSONObject("user")
                        val profile = UserProfile(
                            id = user.optInt("id", 0),
                            username = user.optString("username", ""),
                            memberLevel = user.optInt("memberLevel", 0),
                            maxConcurrentDownloads = user.optInt("maxConcurrentDownloads", 2)
                        )
                        // Missing profile fields fall back to 0, an empty string, or 2 concurrent
                        // downloads, so a sparse user object still produces a profile.
                        return@withContext Result.success(profile)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        
        return@withContext Result.failure(Exception("所有API地址请求失败"))
    }
    
    /**
     * The id, title and cover fields are required, and a missing one throws JSONException up to
     * the caller's loop. publishDate prefers createdAt and falls back to publish_date when
     * createdAt is absent.
     */
    private fun parseVideo(json: JSONObject): Video {
        return Video(
            id = json.getInt("id"),
            title = json.getString("title"),
            cover = json.getString("cover"),
            publishDate = json.optString("createdAt", null) ?: json.optString("publish_date", null),
            views = json.optInt("views", 0),
            isFree = json.optBoolean("isFree", false),
            coinPrice = json.optInt("coinPrice", 0)
        )
    }
}
