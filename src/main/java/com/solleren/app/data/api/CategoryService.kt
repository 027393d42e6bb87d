/*
 * Loads category lists for the two member areas from the API. Each public method switches to
 * Dispatchers.IO and calls getCategories with a fixed area value. getCategories tries each address
 * in AppConfig.API_BASE_URLS in order and returns the first list it can parse. Every request sends
 * the token as a Bearer header and a User-Agent built from AppConfig's name and version.
 */
package com.solleren.app.data.api

import android.net.Uri

import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.Category

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * 分类API服务
 */
object CategoryService {
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    /**
     * 获取VIP分类列表
     */
    suspend fun getVipCategories(token: String): Result<List<Category>> = withContext(Dispatchers.IO) {
        getCategories(token, "low_member")
    }

    /**
     * 获取SVIP分类列表
     */
    suspend fun getSvipCategories(token: String): Result<List<Category>> = withContext(Dispatchers.IO) {
        getCategories(token, "high_member")
    }

    /**
     * 获取分类列表（内部方法）
     */
    private suspend fun getCategories(token: String, area: String): Result<List<Category>> {
        // 尝试所有API地址
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                // 构建 URL
                val uriBuilder = Uri.parse("$baseUrl/api/categories").buildUpon()
                uriBuilder.appendQueryParameter("area", area)
                val urlString = uriBuilder.build().toString()

                val request = Request.Builder()
                    .url(urlString)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", "$baseUrl/")
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                // Only a 2xx status whose JSON has success true yields a result; otherwise the
                // loop moves on to the next address.
                if (response.isSuccessful) {
                    val jsonObject = JSONObject(responseBody)
                    if (jsonObject.getBoolean("success")) {
                        val categoriesArray = jsonObject.getJSONArray("categories")

                        val categories = mutableListOf<Category>()
                        // An empty categories array still counts as success and returns an empty
                        // list.
                        for (i in 0 until categoriesArray.length()) {
                            // id and title are required, so a missing key throws and lands in the
                            // catch; a missing slug falls back to null.
                            val item = categoriesArray.getJSONObject(i)
                            categories.add(
                                Category(
                                    id = item.getInt("id"),
                                    title = item.getString("title"),
                                    slug = item.optString("slug", null)
                                )
                            )
                        }

                        return Result.success(categories)
                    }
                }
            } catch (e: Exception) {
                // Network, HTTP-body and JSON errors all end here, so one bad address never stops
                // the next from being tried.
                e.printStackTrace()
            }
        }

        return Result.failure(Exception("所有API地址请求失败"))
    }
}
