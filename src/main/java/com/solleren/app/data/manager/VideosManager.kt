/*
 * Caches video categories, focus picks and per-category video pages in memory for five minutes. It
 * calls CategoryService or VideoService only when an entry is missing, stale or a refresh is
 * forced. One process-wide instance is shared through getInstance. Each of the three suspend
 * getters runs entirely inside one Mutex, so concurrent callers queue and a later caller usually
 * finds the earlier caller's fresh entry. Each getter checks freshness, calls the service, stores
 * the result with the time taken before the call, and on failure falls back to any older entry it
 * still holds; clearCache and isCacheExpired touch the same fields without taking the lock.
 */
package com.solleren.app.data.manager

import android.content.Context
import android.util.Log
import com.solleren.app.data.api.CategoryService
import com.solleren.app.data.api.VideoService
import com.solleren.app.data.model.Category
import com.solleren.app.data.model.Video
import com.solleren.app.data.model.VideoListResponse
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VideosManager private constructor(private val context: Context) {

    companion object {
        /**
         * Freshness window of 300000 ms; the getters treat an entry as fresh only while its age is
         * strictly below this.
         */
        private const val CACHE_DURATION = 5 * 60 * 1000L
        @Volatile private var instance: VideosManager? = null

        /**
         * Double-checked locking: the volatile read lets most calls skip synchronized, and the
         * second null check stops two threads that both passed the first check from each building
         * an instance. Keeping the application context rather than the caller's avoids pinning an
         * Activity in the shared instance.
         */
        fun getInstance(context: Context): VideosManager {
            return instance ?: synchronized(this) {
                instance ?: VideosManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * A coroutine Mutex is not reentrant, so a locked method must not call another locked method
     * while holding it; forceRefresh calls them one after another instead.
     */
    private val mutex = Mutex()
    
    // 分类数据缓存
    private var vipCategories: List<Category>? = null
    private var svipCategories: List<Category>? = null
    private var vipCategoriesTimestamp = 0L
    /**
     * A null list means never loaded or cleared, and a timestamp of 0 makes any real clock reading
     * look older than the window.
     */
    private var svipCategoriesTimestamp = 0L
    
    // 聚焦数据缓存
    private val focusDataCache = mutableMapOf<String, MutableMap<String, List<Video>>>()
    /**
     * The nested cache is keyed first by "vip" or "svip" and then by focus type, while timestamps
     * use one flat key such as "vip_hot"; both must be written together or freshness checks go
     * wrong.
     */
    private val focusDataTimestamp = mutableMapOf<String, Long>()
    
    // 分类视频缓存
    private val categoryVideosCache = mutableMapOf<String, List<Video>>()
    /**
     * Keys combine tier, category id and page, e.g. isVip false, category 12, page 3 gives
     * "svip_12_3", so each page ages separately.
     */
    private val categoryVideosTimestamp = mutableMapOf<String, Long>()

    // 获取VIP分类
    suspend fun getVipCategories(token: String, forceRefresh: Boolean = false): List<Category> {
        // withLock is inline, so the returns inside this block leave the whole function and the
        // lock is still released on the way out.
        return mutex.withLock {
            // Taken before the network call, so the cached entry's age counts from when the
            // request started.
            val currentTime = System.currentTimeMillis()
            
            if (!forceRefresh && vipCategories != null && 
                currentTime - vipCategoriesTimestamp < CACHE_DURATION) {
                Log.d("VideosManager", "使用VIP分类缓存: ${vipCategories!!.size}个")
                return vipCategories!!
            }
            
            try {
                val result = CategoryService.getVipCategories(token)
                if (result.isSuccess) {
                    vipCategories = result.getOrThrow()
                    vipCategoriesTimestamp = currentTime
                    Log.d("VideosManager", "缓存VIP分类: ${vipCategories!!.size}个")
                    return vipCategories!!
                }
            } catch (e: Exception) {
                Log.e("VideosManager", "获取VIP分类失败", e)
            }
            
            // Reached on an unsuccessful result or an exception: a stale list is preferred over
            // nothing, and the timestamp stays unchanged so the next call tries the network again.
            return vipCategories ?: emptyList()
        }
    }

    // 获取SVIP分类
    suspend fun getSvipCategories(token: String, forceRefresh: Boolean = false): List<Category> {
        // Mirrors getVipCategories with its own list and timestamp, so refreshing one tier never
        // ages or replaces the other.
        return mutex.withLock {
            val currentTime = System.currentTimeMillis()
            
            if (!forceRefresh && svipCategories != null && 
                currentTime - svipCategoriesTimestamp < CACHE_DURATION) {
                Log.d("VideosManager", "使用SVIP分类缓存: ${svipCategories!!.size}个")
                return svipCategories!!
            }
            
            try {
                val result = CategoryService.getSvipCategories(token)
                if (result.isSuccess) {
                    svipCategories = result.getOrThrow()
                    svipCategoriesTimestamp = currentTime
                    Log.d("VideosManager", "缓存SVIP分类: ${svipCategories!!.size}个")
                    return svipCategories!!
                }
            } catch (e: Exception) {
                Log.e("VideosManager", "获取SVIP分类失败", e)
            }
            
            return svipCategories ?: emptyList()
        }
    }

    // 获取聚焦数据
    suspend fun getFocusData(token: String, isVip: Boolean, type: String, forceRefresh: Boolean = false): List<Video> {
        return mutex.withLock {
            // For isVip true and type "hot" this gives "vip_hot", the key used for the timestamp
            // map and in logs.
            val cacheKey = "${if (isVip) "vip" else "svip"}_$type"
            val currentTime = System.currentTimeMillis()
            
            if (!forceRefresh) {
                val cached = focusDataCache[if (isVip) "vip" else "svip"]?.get(type)
                val timestamp = focusDataTimestamp[cacheKey] ?: 0
                if (cached != null && currentTime - timestamp < CACHE_DURATION) {
                    Log.d("VideosManager", "使用聚焦数据缓存: $cacheKey, ${cached.size}个")
                    return cached
                }
            }
            
            // 从API获取数据
            val refresh = if (forceRefresh) "1" else null
            // Only the hot and free requests receive refresh "1" and the current time as rt on a
            // forced refresh; the latest requests are called without them.
            val rt = if (forceRefresh) System.currentTimeMillis() else null
            
            try {
                // Any type other than hot, free or latest returns an empty list at once and caches
                // nothing.
                when (type) {
                    "hot" -> {
                        val result = if (isVip) {
                            VideoService.getVipHotVideos(token, refresh, rt)
                        } else {
                            VideoService.getSvipHotVideos(token, refresh, rt)
                        }
                        if (result.isSuccess) {
                            // Keeps a random two of the returned videos, so a forced refresh
                            // usually shows a different pair while cache hits repeat the same pair
                            // until it expires; if fewer than two come back, all are kept.
                            val videos = result.getOrThrow().shuffled().take(2)
                            // The inner map for a tier is created on its first successful write.
                            if (focusDataCache[if (isVip) "vip" else "svip"] == null) {
                                focusDataCache[if (isVip) "vip" else "svip"] = mutableMapOf()
                            }
                            focusDataCache[if (isVip) "vip" else "svip"]?.put(type, videos)
                            focusDataTimestamp[cacheKey] = currentTime
                            Log.d("VideosManager", "缓存聚焦数据: $cacheKey, ${videos.size}个")
                            return videos
                        }
                    }
                    "free" -> {
                        // VIP asks for low_member free videos and SVIP for high_member ones.
                        val show = if (isVip) "low_member" else "high_member"
                        val result = VideoService.getFreeVideos(token, show, refresh, rt)
                        if (result.isSuccess) {
                            val videos = result.getOrThrow().shuffled().take(2)
                            if (focusDataCache[if (isVip) "vip" else "svip"] == null) {
                                focusDataCache[if (isVip) "vip" else "svip"] = mutableMapOf()
                            }
                            focusDataCache[if (isVip) "vip" else "svip"]?.put(type, videos)
                            focusDataTimestamp[cacheKey] = currentTime
                            Log.d("VideosManager", "缓存聚焦数据: $cacheKey, ${videos.size}个")
                            return videos
                        }
                    }
                    "latest" -> {
                        val result = if (isVip) {
                            VideoService.getVipLatestVideos(token)
                        } else {
                            VideoService.getSvipLatestVideos(token)
                        }
                        if (result.isSuccess) {
                            // Unlike hot and free, the whole list is cached without shuffling or
                            // trimming.
                            val videos = result.getOrThrow().videos
                            if (focusDataCache[if (isVip) "vip" else "svip"] == null) {
                                focusDataCache[if (isVip) "vip" else "svip"] = mutableMapOf()
                            }
                            focusDataCache[if (isVip) "vip" else "svip"]?.put(type, videos)
                            focusDataTimestamp[cacheKey] = currentTime
                            Log.d("VideosManager", "缓存聚焦数据: $cacheKey, ${videos.size}个")
                            return videos
                        }
                    }
                    else -> return emptyList()
                }
            } catch (e: Exception) {
                Log.e("VideosManager", "获取聚焦数据失败: $cacheKey", e)
            }
            
            // Fallback after a failed or throwing request: the previous list for this tier and
            // type, even if stale, or an empty list.
            return focusDataCache[if (isVip) "vip" else "svip"]?.get(type) ?: emptyList()
        }
    }

    // 获取分类视频
    suspend fun getCategoryVideos(
        token: String,
        isVip: Boolean,
        categoryId: Int,
        page: Int,
        forceRefresh: Boolean = false
    ): Triple<List<Video>, Boolean, Int> {
        return mutex.withLock {
            val cacheKey = "${if (isVip) "vip" else "svip"}_${categoryId}_$page"
            val currentTime = System.currentTimeMillis()
            
            if (!forceRefresh) {
                val cached = categoryVideosCache[cacheKey]
                val timestamp = categoryVideosTimestamp[cacheKey] ?: 0
                if (cached != null && currentTime - timestamp < CACHE_DURATION) {
                    Log.d("VideosManager", "使用分类视频缓存: $cacheKey, ${cached.size}个")
                    // Only the videos are cached, so a hit always reports hasMore true and total 0
                    // regardless of what the server returned earlier.
                    return Triple(cached, true, 0)
                }
            }
            
            // 从API获取数据
            try {
                val result = if (isVip) {
                    VideoService.getVipLatestVideos(token, page, categoryId)
                } else {
                    VideoService.getSvipLatestVideos(token, page, categoryId)
                }
                
                if (result.isSuccess) {
                    val response = result.getOrThrow()
                    categoryVideosCache[cacheKey] = response.videos
                    categoryVideosTimestamp[cacheKey] = currentTime
                    
                    Log.d("VideosManager", "缓存分类视频: $cacheKey, ${response.videos.size}个")
                    // A fresh response passes the server's hasMore and total straight through.
                    return Triple(response.videos, response.hasMore, response.total)
                }
            } catch (e: Exception) {
                Log.e("VideosManager", "获取分类视频失败: $cacheKey", e)
            }
            
            // On failure the stale page is returned if present, again with hasMore true and total
            // 0.
            return Triple(categoryVideosCache[cacheKey] ?: emptyList(), true, 0)
        }
    }

    // 清除缓存
    fun clearCache(type: String? = null) {
        // A null or unrecognised type clears every cache; this runs without the mutex.
        when (type) {
            "categories" -> {
                vipCategories = null
                svipCategories = null
                vipCategoriesTimestamp = 0L
                svipCategoriesTimestamp = 0L
            }
            "focus" -> {
                focusDataCache.clear()
                focusDataTimestamp.clear()
            }
            "category_videos" -> {
                categoryVideosCache.clear()
                categoryVideosTimestamp.clear()
            }
            else -> {
                vipCategories = null
                svipCategories = null
                vipCategoriesTimestamp = 0L
                svipCategoriesTimestamp = 0L
                focusDataCache.clear()
                focusDataTimestamp.clear()
                categoryVideosCache.clear()
                categoryVideosTimestamp.clear()
            }
        }
        Log.d("VideosManager", "清除缓存: $type")
    }

    // 强制刷新
    suspend fun forceRefresh(type: String, token: String, isVip: Boolean) {
        // Results are discarded; the calls only refill caches. "categories" refreshes just the
        // given tier, and an unrecognised type does nothing.
        when (type) {
            "categories" -> {
                if (isVip) {
                    getVipCategories(token, forceRefresh = true)
                } else {
                    getSvipCategories(token, forceRefresh = true)
                }
            }
            "latest" -> {
                getFocusData(token, isVip, "latest", forceRefresh = true)
            }
            "focus_all" -> {
                getFocusData(token, isVip, "hot", forceRefresh = true)
                getFocusData(token, isVip, "free", forceRefresh = true)
                getFocusData(token, isVip, "latest", forceRefresh = true)
            }
        }
    }

    // 检查缓存是否过期
    fun isCacheExpired(type: String, isVip: Boolean = true): Boolean {
        val currentTime = System.currentTimeMillis()
        // An entry counts as expired only once its age exceeds the window, so a never-loaded one
        // (timestamp 0) is always expired. "focus" checks just the latest entry of the tier, and
        // unknown types always report true.
        return when (type) {
            "vip_categories" -> currentTime - vipCategoriesTimestamp > CACHE_DURATION
            "svip_categories" -> currentTime - svipCategoriesTimestamp > CACHE_DURATION
            "focus" -> {
                val key = if (isVip) "vip_latest" else "svip_latest"
                currentTime - (focusDataTimestamp[key] ?: 0) > CACHE_DURATION
            }
            else -> true
        }
    }
}
