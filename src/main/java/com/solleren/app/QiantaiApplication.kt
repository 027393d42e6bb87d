/*
 * Application subclass: onCreate stores the instance in the companion so appContext resolves
 * anywhere, then initializes RetrofitClient and ApiSpeedTester with it. It also acts as Coil's
 * ImageLoaderFactory, supplying an image loader with a memory cache, a disk cache and crossfade.
 * An in-memory first-launch flag is cleared by markFirstLaunchComplete.
 */
package com.solleren.app

import android.app.Application
import android.content.Context
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import com.solleren.app.network.ApiSpeedTester
import com.solleren.app.network.RetrofitClient

class QiantaiApplication : Application(), ImageLoaderFactory {

    /**
     * Held only in memory, so each new process starts with it true again.
     */
    var isFirstLaunch = true
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the inits below, so appContext already resolves if they read it; reading it
        // before this throws, since instance is lateinit.
        instance = this
        
        // 初始化 RetrofitClient
        RetrofitClient.init(this)
        // 初始化 API 测速器
        ApiSpeedTester.init(this)
    }

    fun markFirstLaunchComplete() {
        isFirstLaunch = false
    }

    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(this)
            .memoryCache {
                MemoryCache.Builder(this)
                    .maxSizePercent(0.3)
                    .build()
            }
            .diskCache {
                DiskCache.Builder()
                    .directory(filesDir.resolve("image_cache"))
                    .maxSizeBytes(200 * 1024 * 1024)
                    .build()
            }
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED)
            .networkCachePolicy(CachePolicy.ENABLED)
            .crossfade(150)
            .respectCacheHeaders(false)
            .build()
    }

    companion object {
        lateinit var instance: QiantaiApplication
            private set
        val appContext: Context
            get() = instance.applicationContext
    }
}
