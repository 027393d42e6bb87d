/*
 * Caches paginated play records and favorites from two remote services, keeping a
 * page-number-to-list map per kind with one shared timestamp, "has more" flag and highest-page
 * counter. The suspend getters serve a page from memory while the cache is fresh, otherwise fetch
 * it, store it, and fall back to whatever is cached if the fetch fails or throws. The other
 * methods read the cached pages, patch page 1 locally after user actions, or reset state. A force
 * refresh on page 1 wipes the matching cache before fetching, so later pages must then be loaded
 * again.
 */
package com.solleren.app.data.manager

import android.content.Context
import android.util.Log
import com.solleren.app.data.api.FavoriteService
import com.solleren.app.data.api.WatchHistoryService
import com.solleren.app.data.model.PlayRecord
import com.solleren.app.data.model.VideoFavorite
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 云数据管理器 - 统一管理播放记录和收藏的缓存和分页
 */
class CloudManager private constructor(private val context: Context) {
    
    /**
     * Holds the process-wide instance; callers must go through getInstance because the constructor
     * is private.
     */
    companion object {
        @Volatile
        private var INSTANCE: CloudManager? = null
        private const val CACHE_DURATION = 180000L // 3分钟缓存
        
        fun getInstance(context: Context): CloudManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second null check inside the lock stops two threads from each creating one.
            return INSTANCE ?: synchronized(this) {
                // Stores the application context, so the singleton does not keep whatever
                // shorter-lived context the caller passed in.
                INSTANCE ?: CloudManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }
    
    /**
     * Only getPlayRecords and getFavorites take this lock; the other methods read and write the
     * same maps and fields without it.
     */
    private val mutex = Mutex()
    
    // 播放记录缓存
    private val playRecordsCache = mutableMapOf<Int, List<PlayRecord>>()
    /**
     * One timestamp covers every cached page, so any successful fetch makes all pages count as
     * fresh: page 1 cached at 0 ms and page 2 at 170000 ms means page 1 is still served at 200000
     * ms, since 200000 - 170000 < 180000.
     */
    private var playRecordsTimestamp = 0L
    /**
     * Reflects only the most recent successful fetch, whichever page that was.
     */
    private var playRecordsHasMore = true
    /**
     * Upper bound for getAllCachedPlayRecords, which walks pages 1 up to this value.
     */
    private var playRecordsMaxPage = 0
    
    // 收藏记录缓存
    private val favoritesCache = mutableMapOf<Int, List<VideoFavorite>>()
    private var favoritesTimestamp = 0L
    private var favoritesHasMore = true
    private var favoritesMaxPage = 0
    
    /**
     * 获取播放记录（带缓存）
     */
    suspend fun getPlayRecords(
        userId: Int,
        page: Int,
        token: String?,
        forceRefresh: Boolean = false
    ): Triple<List<PlayRecord>, Boolean, Boolean> = mutex.withLock {
        // Taken before the request, so a stored timestamp marks when the fetch started, not when
        // it finished.
        val now = System.currentTimeMillis()
        
        // 强制刷新第一页时清空缓存
        if (forceRefresh && page == 1) {
            // Resetting before the validity check means this call always goes to the network for
            // page 1.
            playRecordsCache.clear()
            playRecordsTimestamp = 0L
            playRecordsHasMore = true
            playRecordsMaxPage = 0
        }
        
        // 检查缓存
        val cacheValid = !forceRefresh && (now - playRecordsTimestamp < CACHE_DURATION)
        // The third Triple value tells the caller the data came from memory, not from this
        // request; forceRefresh on a page other than 1 skips this branch without clearing
        // anything.
        if (cacheValid && playRecordsCache.containsKey(page)) {
            Log.d("CloudManager", "使用播放记录缓存: page=$page, ${playRecordsCache[page]?.size}个")
            return Triple(
                playRecordsCache[page] ?: emptyList(),
                playRecordsHasMore,
                true
            )
        }
        
        // 请求数据，失败时回退到缓存
        try {
            // A null token is sent as an empty string.
            val result = WatchHistoryService.getPlayRecords(userId, page, token.orEmpty())
            // The return inside onSuccess leaves getPlayRecords itself; a failed Result falls
            // through to the same cache fallback as a thrown exception, and that fallback ignores
            // the expiry check.
            result.onSuccess { response ->
                playRecordsCache[page] = response.items
                playRecordsTimestamp = now
                playRecordsHasMore = response.hasMore
                // maxOf keeps the counter from shrinking when an earlier page is fetched again.
                playRecordsMaxPage = maxOf(playRecordsMaxPage, page)
                Log.d("CloudManager", "缓存播放记录: page=$page, ${response.items.size}个")
                return Triple(response.items, response.hasMore, false)
            }
        } catch (e: Exception) {
            Log.e("CloudManager", "获取播放记录失败: page=$page", e)
        }
        
        // 返回缓存或空数据
        return Triple(
            playRecordsCache[page] ?: emptyList(),
            playRecordsHasMore,
            true
        )
    }
    
    /**
     * 获取收藏记录（带缓存）
     */
    suspend fun getFavorites(
        userId: Int,
        page: Int,
        token: String?,
        forceRefresh: Boolean = false
    ): Triple<List<VideoFavorite>, Boolean, Boolean> = mutex.withLock {
        // Same steps as getPlayRecords, applied to the favorites cache and FavoriteService.
        val now = System.currentTimeMillis()
        
        // 强制刷新第一页时清空缓存
        if (forceRefresh && page == 1) {
            favoritesCache.clear()
            favoritesTimestamp = 0L
            favoritesHasMore = true
            favoritesMaxPage = 0
        }
        
        // 检查缓存
        val cacheValid = !forceRefresh && (now - favoritesTimestamp < CACHE_DURATION)
        if (cacheValid && favoritesCache.containsKey(page)) {
            Log.d("CloudManager", "使用收藏记录缓存: page=$page, ${favoritesCache[page]?.size}个")
            return Triple(
                favoritesCache[page] ?: emptyList(),
                favoritesHasMore,
                true
            )
        }
        
        // 请求数据，失败时回退到缓存
        try {
            val result = FavoriteService.getVideoFavorites(userId, page, token.orEmpty())
            result.onSuccess { response ->
                favoritesCache[page] = response.items
                favoritesTimestamp = now
                favoritesHasMore = response.hasMore
                favoritesMaxPage = maxOf(favoritesMaxPage, page)
                Log.d("CloudManager", "缓存收藏记录: page=$page, ${response.items.size}个")
                return Triple(response.items, response.hasMore, false)
            }
        } catch (e: Exception) {
            Log.e("CloudManager", "获取收藏记录失败: page=$page", e)
        }
        
        // 返回缓存或空数据
        return Triple(
            favoritesCache[page] ?: emptyList(),
            favoritesHasMore,
            true
        )
    }
    
    /**
     * 获取所有缓存的播放记录
     */
    fun getAllCachedPlayRecords(): List<PlayRecord> {
        val all = mutableListOf<PlayRecord>()
        // Missing pages inside the range are skipped; with a max page of 0 the range is empty and
        // an empty list is returned.
        for (p in 1..playRecordsMaxPage) {
            val cached = playRecordsCache[p]
            if (cached != null) {
                all.addAll(cached)
            }
        }
        return all
    }
    
    /**
     * 获取所有缓存的收藏记录
     */
    fun getAllCachedFavorites(): List<VideoFavorite> {
        val all = mutableListOf<VideoFavorite>()
        for (p in 1..favoritesMaxPage) {
            val cached = favoritesCache[p]
            if (cached != null) {
                all.addAll(cached)
            }
        }
        return all
    }
    
    /**
     * 检查是否有缓存
     */
    fun hasPlayRecordsCache(): Boolean {
        // True only if at least one page is stored and the shared timestamp is under three minutes
        // old.
        return playRecordsCache.isNotEmpty() && 
               (System.currentTimeMillis() - playRecordsTimestamp) < CACHE_DURATION
    }
    
    fun hasFavoritesCache(): Boolean {
        return favoritesCache.isNotEmpty() && 
               (System.currentTimeMillis() - favoritesTimestamp) < CACHE_DURATION
    }
    
    /**
     * 清除缓存
     */
    fun clearCache(type: String? = null) {
        // Any other value, including null, clears both caches.
        when (type) {
            "history" -> {
                playRecordsCache.clear()
                playRecordsTimestamp = 0L
                playRecordsHasMore = true
                playRecordsMaxPage = 0
            }
            "favorites" -> {
                favoritesCache.clear()
                favoritesTimestamp = 0L
                favoritesHasMore = true
                favoritesMaxPage = 0
            }
            else -> {
                playRecordsCache.clear()
                playRecordsTimestamp = 0L
                playRecordsHasMore = true
                playRecordsMaxPage = 0
                favoritesCache.clear()
                favoritesTimestamp = 0L
                favoritesHasMore = true
                favoritesMaxPage = 0
            }
        }
        Log.d("CloudManager", "清除缓存: $type")
    }
    
    /**
     * 强制刷新播放记录
     */
    suspend fun forceRefreshPlayRecords(userId: Int, token: String?): List<PlayRecord> {
        // Page 1 with forceRefresh clears every cached play-record page first, and only the first
        // page's items are returned.
        val (items, _, _) = getPlayRecords(userId, 1, token, forceRefresh = true)
        return items
    }
    
    /**
     * 强制刷新收藏记录
     */
    suspend fun forceRefreshFavorites(userId: Int, token: String?): List<VideoFavorite> {
        val (items, _, _) = getFavorites(userId, 1, token, forceRefresh = true)
        return items
    }
    
    /**
     * 添加播放记录到缓存
     */
    fun addPlayRecord(record: PlayRecord) {
        // Does nothing until page 1 has been loaded, so a local record never creates a cache on
        // its own; the timestamp is not touched.
        val cached = playRecordsCache[1]?.toMutableList() ?: return
        // 如果已存在则替换
        val index = cached.indexOfFirst { it.videoId == record.videoId }
        // A record already present for that video is replaced where it stands rather than moved to
        // the front.
        if (index >= 0) {
            cached[index] = record
        } else {
            cached.add(0, record)
            // 保持最多20条
            if (cached.size > 20) {
                // Adding to a 20-item page gives 21, so the oldest entry at the end is dropped and
                // 20 remain.
                cached.removeAt(cached.size - 1)
            }
        }
        playRecordsCache[1] = cached
        Log.d("CloudManager", "添加播放记录到缓存: ${record.title}")
    }
    
    /**
     * 添加收藏到缓存
     */
    fun addFavorite(favorite: VideoFavorite) {
        val cached = favoritesCache[1]?.toMutableList() ?: return
        // 检查是否已存在
        if (cached.any { it.id == favorite.id }) return
        // Only reached when the id is new; an existing favorite keeps its position.
        cached.add(0, favorite)
        // 保持最多20条
        if (cached.size > 20) {
            cached.removeAt(cached.size - 1)
        }
        favoritesCache[1] = cached
        Log.d("CloudManager", "添加收藏记录到缓存: ${favorite.title}")
    }
    
    /**
     * 从缓存中移除收藏
     */
    fun removeFavorite(videoId: Int) {
        // Assigning to existing keys while iterating does not add or remove entries; only pages
        // that actually lost an item are rewritten.
        for (page in favoritesCache.keys) {
            val list = favoritesCache[page] ?: continue
            val newList = list.filter { it.id != videoId }
            if (newList.size != list.size) {
                favoritesCache[page] = newList
                Log.d("CloudManager", "从缓存中移除收藏: videoId=$videoId")
            }
        }
    }
}
