/*
 * Retries an OkHttp call against other configured API base URLs when the current one throws an
 * IOException or answers with status 500 or higher. The request first goes to its own URL. On
 * failure, each other entry of AppConfig.API_ENDPOINTS is tried in list order by rewriting the
 * URL, and the first one answering below 500 becomes the new AppConfig base URL for later
 * requests. If none succeeds, an IOException is thrown.
 */
package com.solleren.app.network

import android.util.Log
import com.solleren.app.config.AppConfig
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

private const val TAG = "ApiFailover"

/**
 * API 故障切换拦截器
 * 当主API节点失败时，自动尝试备用节点
 */
class ApiFailoverInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // This value is read once per call. Its text is what gets replaced in the request URL, and
        // it decides which endpoints count as alternatives.
        val currentBaseUrl = AppConfig.API_BASE_URL
        
        // 尝试当前节点
        try {
            val response = chain.proceed(originalRequest)
            // Only 5xx statuses count as a failure and trigger failover; client errors such
            // as 4xx are returned as-is.
            if (response.code < 500) {
                return response
            }
            // 如果响应不成功，关闭它并尝试其他节点
            Log.w(TAG, "当前节点返回错误: ${response.code}, 尝试其他节点")
            // Closing the failed response releases it before the same chain is asked to proceed
            // again.
            response.close()
        } catch (e: IOException) {
            Log.w(TAG, "当前节点请求失败: ${e.message}, 尝试其他节点")
        }
        
        // 尝试备用节点
        val alternativeEndpoints = AppConfig.API_ENDPOINTS.filter { it != currentBaseUrl }
        
        if (alternativeEndpoints.isEmpty()) {
            Log.e(TAG, "没有可用的备用节点")
            throw IOException("网络请求失败，请检查网络连接")
        }
        
        for (endpoint in alternativeEndpoints) {
            try {
                Log.d(TAG, "尝试备用节点: $endpoint")
                
                // 构建新的请求，替换 base URL
                val newUrl = originalRequest.url.toString().replace(currentBaseUrl, endpoint)
                val newRequest = originalRequest.newBuilder()
                    .url(newUrl)
                    .build()
                
                val response = chain.proceed(newRequest)
                
                if (response.code < 500) {
                    Log.i(TAG, "✓ 备用节点成功: $endpoint")
                    // 更新 AppConfig 使用这个成功的节点
                    AppConfig.updateApiBaseUrl(endpoint)
                    return response
                }
                
                Log.w(TAG, "✗ 备用节点返回错误: $endpoint (${response.code})")
                response.close()
            } catch (e: IOException) {
                Log.w(TAG, "✗ 备用节点请求失败: $endpoint (${e.message})")
                // 继续尝试下一个节点
            }
        }
        
        // 所有节点都失败
        Log.e(TAG, "所有API节点都不可用")
        throw IOException("网络请求失败，请检查网络连接")
    }
}
