/*
 * Fetches the user's check-in status and posts a daily sign-in, turning each JSON reply into the
 * data classes with a shared reward parser. Both calls run on the IO dispatcher, send the token as
 * a bearer header and try AppConfig.API_BASE_URLS in order. The first 2xx reply is parsed and
 * returned, while a non-2xx reply or any exception moves on to the next base.
 */
package com.solleren.app.data.api

import com.solleren.app.config.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object CheckinService {

    /**
     * One client is shared by both calls, and its connect and read timeouts both use
     * AppConfig.API_TIMEOUT in seconds, so each base URL can stall about that long before the next
     * is tried.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    private fun parseRewards(json: JSONObject): List<CheckinReward> {
        val list = mutableListOf<CheckinReward>()
        // A missing rewards key gives an empty list rather than an error.
        val arr = json.optJSONArray("rewards") ?: return list
        for (i in 0 until arr.length()) {
            // A non-object element throws here, and the caller catches it and moves on to the next
            // base URL.
            val o = arr.getJSONObject(i)
            list.add(
                CheckinReward(
                    dayNumber = o.optInt("day_number", 0),
                    rewardType = o.optString("reward_type", ""),
                    rewardValue = o.optString("reward_value", ""),
                    rewardName = o.optString("reward_name", ""),
                    rewardDays = o.optInt("reward_days", 0)
                )
            )
        }
        return list
    }

    suspend fun getCheckinStatus(token: String): Result<CheckinStatus> = withContext(Dispatchers.IO) {
        for (base in AppConfig.API_BASE_URLS) {
            try {
                val url = "$base/api/checkin/status"
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", base)
                    .build()
                val response = client.newCall(request).execute()
                // A null body becomes an empty string, which JSONObject rejects by throwing, so an
                // empty 2xx reply also falls through to the next base.
                val body = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    val status = CheckinStatus(
                        success = json.optBoolean("success", false),
                        totalDays = json.optInt("total_days", 0),
                        todaySigned = json.optBoolean("today_signed", false),
                        streakDays = json.optInt("streak_days", 0),
                        rewards = parseRewards(json),
                        message = json.optString("message", null)
                    )
                    // A 2xx reply is returned even when its success flag is false, so callers must
                    // check that flag as well as the Result.
                    return@withContext Result.success(status)
                }
            } catch (e: Exception) {
                // try next base
            }
        }
        // Reached only after every base URL has failed; with an empty URL list it is returned at
        // once.
        Result.failure(Exception("所有API地址请求失败"))
    }

    suspend fun doCheckin(token: String): Result<CheckinSignResult> = withContext(Dispatchers.IO) {
        for (base in AppConfig.API_BASE_URLS) {
            try {
                val url = "$base/api/checkin/sign"
                val emptyBody = "{}".toRequestBody("application/json".toMediaType())
                val request = Request.Builder()
                    .url(url)
                    .post(emptyBody)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", base)
                    .build()
                val response = client.newCall(request).execute()
                val body = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    // Unlike the status call, absent keys become null rather than zero or false;
                    // for example, a reply without awarded_coins leaves awardedCoins null.
                    val result = CheckinSignResult(
                        success = json.optBoolean("success", false),
                        message = json.optString("message", null),
                        awardedCoins = if (json.has("awarded_coins")) json.optInt("awarded_coins") else null,
                        streakDays = if (json.has("streak_days")) json.optInt("streak_days") else null,
                        todaySigned = if (json.has("today_signed")) json.optBoolean("today_signed") else null,
                        rewards = parseRewards(json)
                    )
                    return@withContext Result.success(result)
                }
            } catch (e: Exception) {
                // try next base
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }
}
