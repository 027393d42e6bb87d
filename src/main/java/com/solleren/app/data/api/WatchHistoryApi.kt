package com.solleren.app.data.api

import com.solleren.app.data.model.PlayRecordResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 观看历史API接口
 */
interface WatchHistoryApi {
    
    /**
     * 添加观看记录
     * POST /api/watch-history
     */
    @POST("api/watch-history")
    suspend fun addWatchHistory(
        @Body body: Map<String, Any>,
        @Header("Authorization") token: String,
        @Header("User-Agent") userAgent: String = "AIXV-AndroidApp",
        @Header("Referer") referer: String
    ): Map<String, Any>
    
    /**
     * 获取播放记录
     * GET /api/play-records?userId=xxx&page=1
     */
    @GET("api/play-records")
    suspend fun getPlayRecords(
        @Query("userId") userId: Int,
        @Query("page") page: Int,
        @Header("Authorization") token: String,
        @Header("User-Agent") userAgent: String = "AIXV-AndroidApp",
        @Header("Referer") referer: String
    ): PlayRecordResponse
}
