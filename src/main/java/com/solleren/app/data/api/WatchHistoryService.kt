/*
 * Fetches and records a user's watch history over HTTP, falling back across several server
 * addresses. A singleton holds one Retrofit client per configured base URL, and each call tries
 * those clients in order, returning the first response wrapped in a Result. Both calls send the
 * token with a Bearer prefix and pass the matching base URL as the referer.
 */
package com.solleren.app.data.api

import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.PlayRecordResponse
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import kotlin.coroutines.cancellation.CancellationException

object WatchHistoryService {
    // One client per configured base URL, in the same order as AppConfig.API_BASE_URLS
    private val apis = AppConfig.API_BASE_URLS.map { baseUrl ->
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WatchHistoryApi::class.java)
    }

    suspend fun getPlayRecords(userId: Int, page: Int, token: String): Result<PlayRecordResponse> {
        var lastException: Exception? = null
        // Try each base URL in turn; the last failure is reported if none succeeds
        for (i in apis.indices) {
            val api = apis[i]
            try {
                // Index i pairs the client with the URL it was built from, since both lists share
                // order.
                val baseUrl = AppConfig.API_BASE_URLS[i]
                val response = api.getPlayRecords(userId, page, "Bearer $token", referer = baseUrl)
                return Result.success(response)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation stops the loop instead of counting as a
                // failure and moving on to the next URL.
                throw e
            } catch (e: Exception) {
                lastException = e
            }
        }
        // Reached only when no client returned; with an empty URL list lastException stays null,
        // so a generic exception is returned.
        return Result.failure(lastException ?: Exception("所有API地址请求失败"))
    }

    suspend fun addWatchHistory(
        userId: Int,
        videoId: Int,
        videoTitle: String,
        coverUrl: String?,
        progress: Int = 0,
        token: String
    ): Result<Boolean> {
        var lastException: Exception? = null
        // Try each base URL in turn; the last failure is reported if none succeeds
        for (i in apis.indices) {
            val api = apis[i]
            try {
                val baseUrl = AppConfig.API_BASE_URLS[i]
                val requestMap = mutableMapOf<String, Any>(
                    "userId" to userId,
                    "videoId" to videoId,
                    "videoTitle" to videoTitle,
                    "progress" to progress
                )
                // Omitted when null because the map's values are typed Any and cannot hold null.
                if (coverUrl != null) {
                    requestMap["coverUrl"] = coverUrl
                }
                val response = api.addWatchHistory(
                    body = requestMap,
                    token = "Bearer $token",
                    referer = baseUrl
                )
                // A missing or non-Boolean success field gives false, still as a successful
                // Result, so only thrown errors move on to the next URL.
                val success = response["success"] as? Boolean ?: false
                return Result.success(success)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastException = e
            }
        }
        return Result.failure(lastException ?: Exception("所有API地址请求失败"))
    }
}
