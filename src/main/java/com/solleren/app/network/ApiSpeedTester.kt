/*
 * Picks the API base URL with the shortest measured round trip and keeps it in SharedPreferences
 * for a day. getFastestApi returns the stored URL while it is under 24 hours old, and otherwise
 * probes every configured endpoint at once on the IO dispatcher. forceRetest wipes the stored
 * values before probing. init must run before either call, because prefs is lateinit and reading
 * it earlier throws.
 */
package com.solleren.app.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.solleren.app.config.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * API 节点自动测速工具
 * 测试所有 API 节点，选择最快的一个
 */
object ApiSpeedTester {
    
    private const val PREFS_NAME = "api_speed_test"
    private const val KEY_FASTEST_API = "fastest_api"
    private const val KEY_LAST_TEST_TIME = "last_test_time"
    
    private lateinit var prefs: SharedPreferences
    
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
    
    /**
     * 获取最快的 API 节点（带缓存）
     * 每 24 小时重新测试一次
     */
    suspend fun getFastestApi(): String {
        val cachedApi = prefs.getString(KEY_FASTEST_API, null)
        val lastTestTime = prefs.getLong(KEY_LAST_TEST_TIME, 0)
        val now = System.currentTimeMillis()
        // 24 × 60 × 60 × 1000 = 86,400,000 ms. A result stored exactly that long ago fails the
        // strict less-than check, so it is tested again.
        val oneDayMs = 24 * 60 * 60 * 1000L
        
        // 如果缓存存在且未过期，直接使用缓存
        if (cachedApi != null && now - lastTestTime < oneDayMs) {
            Log.d("ApiSpeedTester", "使用缓存的API: $cachedApi")
            return cachedApi
        }
        
        // 否则重新测试
        return testAndSelectFastestApi()
    }
    
    /**
     * 测试所有 API 节点，返回最快的
     */
    private suspend fun testAndSelectFastestApi(): String = withContext(Dispatchers.IO) {
        val endpoints = AppConfig.API_ENDPOINTS
        Log.d("ApiSpeedTester", "开始测试 ${endpoints.size} 个API节点...")
        
        val client = OkHttpClient.Builder()
            .connectTimeout(5000, TimeUnit.MILLISECONDS)
            .readTimeout(5000, TimeUnit.MILLISECONDS)
            .build()
        
        // 并发测试所有节点
        val results = endpoints.map { apiUrl ->
            async {
                val startTime = System.currentTimeMillis()
                try {
                    val request = Request.Builder()
                        .url("$apiUrl/api/site-settings")
                        .get()
                        .build()
                    
                    // execute blocks the thread, which the IO dispatcher allows. The elapsed time
                    // covers connecting and receiving the response headers, since the body is
                    // never read.
                    val response = client.newCall(request).execute()
                    val elapsed = System.currentTimeMillis() - startTime
                    response.close()
                    
                    if (response.isSuccessful) {
                        Log.d("ApiSpeedTester", "✓ $apiUrl 响应时间: ${elapsed}ms")
                        apiUrl to elapsed
                    } else {
                        Log.w("ApiSpeedTester", "✗ $apiUrl 响应失败: ${response.code}")
                        // Long.MAX_VALUE marks a failed probe so that minByOrNull ranks it behind
                        // every real timing.
                        apiUrl to Long.MAX_VALUE
                    }
                } catch (e: Exception) {
                    Log.e("ApiSpeedTester", "✗ $apiUrl 测试失败: ${e.message}")
                    apiUrl to Long.MAX_VALUE
                }
            }
        }.awaitAll()
        
        // 找出最快的节点
        val fastest = results.minByOrNull { it.second } ?: (endpoints[0] to Long.MAX_VALUE)
        
        // When every probe failed, the first endpoint is returned and nothing is saved, so the
        // next getFastestApi call probes again.
        if (fastest.second == Long.MAX_VALUE) {
            Log.e("ApiSpeedTester", "所有API节点都无法访问！使用默认节点")
            return@withContext endpoints[0]
        }
        
        Log.i("ApiSpeedTester", "★ 最快节点: ${fastest.first} (${fastest.second}ms)")
        
        // 保存结果
        prefs.edit()
            .putString(KEY_FASTEST_API, fastest.first)
            .putLong(KEY_LAST_TEST_TIME, System.currentTimeMillis())
            .apply()
        
        fastest.first
    }
    
    /**
     * 强制重新测试（清除缓存）
     */
    suspend fun forceRetest(): String {
        // clear drops both keys and anything else in this preferences file. Later reads in this
        // process see the change at once, even though apply writes to disk in the background.
        prefs.edit().clear().apply()
        return testAndSelectFastestApi()
    }
}
