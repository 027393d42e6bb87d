/*
 * Holds one process-wide Media3 SimpleCache in cacheDir/video_cache, plus a
 * CacheDataSource.Factory that reads through it and fetches misses over HTTP. initialize must run
 * before getCache or getCacheDataSourceFactory, which otherwise throw IllegalStateException.
 * release drops both objects, so a later initialize builds fresh ones. Because the folder sits
 * under cacheDir, CacheManager also counts it and deletes it.
 */
package com.solleren.app.utils

import android.content.Context

import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache

import java.io.File

/**
 * 视频缓存管理器
 */
object VideoCacheManager {

    private var simpleCache: SimpleCache? = null
    private var cacheDataSourceFactory: CacheDataSource.Factory? = null

    /**
     * 初始化缓存
     * @param context 上下文
     * @param maxCacheSize 最大缓存大小（字节），默认500MB
     */
    fun initialize(context: Context, maxCacheSize: Long = 500 * 1024 * 1024) {
        // Later calls do nothing, even with a different maxCacheSize, so only one SimpleCache is
        // opened on the folder.
        if (simpleCache == null) {
            val cacheDir = File(context.cacheDir, "video_cache")
            // Once the cache grows past maxCacheSize, least recently used entries are evicted; the
            // default is 524,288,000 bytes.
            val evictor = LeastRecentlyUsedCacheEvictor(maxCacheSize)
            val databaseProvider = StandaloneDatabaseProvider(context)

            simpleCache = SimpleCache(cacheDir, evictor, databaseProvider)

            // 创建缓存数据源工厂
            // 配置 HTTP 数据源，显式指定 User-Agent
            val httpDataSourceFactory = DefaultHttpDataSource.Factory()
                .setUserAgent("AIXV-AndroidApp")
                .setDefaultRequestProperties(mapOf("User-Agent" to "AIXV-AndroidApp"))
                .setAllowCrossProtocolRedirects(true)

            // With FLAG_IGNORE_CACHE_ON_ERROR, a cache read error sends the request straight to
            // the network instead of failing it.
            cacheDataSourceFactory = CacheDataSource.Factory()
                .setCache(simpleCache!!)
                .setUpstreamDataSourceFactory(httpDataSourceFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        }
    }

    /**
     * 获取缓存数据源工厂
     */
    fun getCacheDataSourceFactory(): DataSource.Factory {
        return cacheDataSourceFactory ?: throw IllegalStateException("VideoCacheManager未初始化")
    }

    /**
     * 获取缓存实例
     */
    fun getCache(): SimpleCache {
        return simpleCache ?: throw IllegalStateException("VideoCacheManager未初始化")
    }

    /**
     * 获取缓存大小（字节）
     */
    fun getCacheSize(): Long {
        // Reports 0 before initialize has run or after release.
        return simpleCache?.cacheSpace ?: 0
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        simpleCache?.let { cache ->
            val keys = cache.keys
            keys.forEach { key ->
                cache.removeResource(key)
            }
        }
    }

    /**
     * 释放缓存资源
     */
    fun release() {
        simpleCache?.release()
        simpleCache = null
        cacheDataSourceFactory = null
    }
}
