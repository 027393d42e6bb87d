/*
 * Fetches the list of payment channels and creates payment orders over HTTP, returning each
 * outcome as a Result rather than throwing. Both calls run on the IO dispatcher and share one
 * OkHttpClient. Each walks AppConfig.API_BASE_URLS in order, returning on the first server that
 * gives a usable answer and swallowing that server's errors so the next is tried. A failure Result
 * comes back only when every base URL has been exhausted or when something outside the loop
 * throws.
 */
package com.solleren.app.data.api

import android.util.Log
import com.solleren.app.config.AppConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object PaymentService {
    /**
     * Shared by both requests; connect and read timeouts are both AppConfig.API_TIMEOUT seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    /**
     * A base URL counts as usable only if the HTTP status is successful, the body is present and
     * its "success" flag is true. Otherwise the loop moves on, as it also does when parsing
     * throws.
     */
    suspend fun getPaymentChannels(): Result<List<PaymentChannel>> = withContext(Dispatchers.IO) {
        try {
            // Each base URL is tried in turn; errors on one fall through to the next.
            for (baseUrl in AppConfig.API_BASE_URLS) {
                try {
                    val request = Request.Builder()
                        .url("$baseUrl/api/payment/channels")
                        .get()
                        .build()
                    val response = client.newCall(request).execute()
                    val body = response.body?.string()
                    if (response.isSuccessful && body != null) {
                        val json = JSONObject(body)
                        if (json.optBoolean("success", false)) {
                            // A successful reply with no "methods" array yields an empty list
                            // rather than a failure, and no further URLs are tried.
                            val methods = json.optJSONArray("methods") ?: return@withContext Result.success(emptyList())
                            val list = mutableListOf<PaymentChannel>()
                            for (i in 0 until methods.length()) {
                                // A non-object entry throws here; the inner catch then discards
                                // the partial list and tries the next base URL.
                                val item = methods.getJSONObject(i)
                                list.add(PaymentChannel(
                                    id = item.optInt("id"),
                                    name = item.optString("name", ""),
                                    channelName = item.optString("channelName", ""),
                                    type = item.optString("type", ""),
                                    channelCode = item.optString("channelCode", ""),
                                    sortOrder = item.optInt("sortOrder", 0)
                                ))
                            }
                            return@withContext Result.success(list)
                        }
                    }
                } catch (_: Exception) { }
            }
            // Reached when the loop ends without returning, including when API_BASE_URLS is empty.
            Result.failure(Exception("获取支付通道失败"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Builds one JSON body reused for every base URL and authenticates each attempt with the
     * bearer token.
     */
    suspend fun createOrder(
        channelId: Int,
        channelCode: String,
        orderType: String,
        amount: Double? = null,
        pkgId: Int? = null,
        userCouponId: Int? = null,
        token: String
    ): Result<CreateOrderResult> = withContext(Dispatchers.IO) {
        try {
            val bodyJson = JSONObject().apply {
                put("channelId", channelId)
                put("channelCode", channelCode)
                put("orderType", orderType)
                put("client", "android")
                if (amount != null) put("amount", amount)
                if (pkgId != null) put("pkgId", pkgId)
                // Only a positive coupon id is sent; zero, a negative value or null leaves the key
                // out. Null amount or pkgId are likewise omitted.
                if (userCouponId != null && userCouponId > 0) put("userCouponId", userCouponId)
            }
            for (baseUrl in AppConfig.API_BASE_URLS) {
                try {
                    val url = "$baseUrl/api/payment/create-order"
                    Log.d("Payment", "请求创建订单: $url body=$bodyJson")
                    val request = Request.Builder()
                        .url(url)
                        .addHeader("Authorization", "Bearer $token")
                        .post(bodyJson.toString().toRequestBody("application/json".toMediaType()))
                        .build()
                    val response = client.newCall(request).execute()
                    val body = response.body?.string()
                    Log.d("Payment", "创建订单响应: code=${response.code} body=$body")
                    // Any JSON body ends the loop, whatever the HTTP status or "success" value, so
                    // callers must check CreateOrderResult.success. Only a missing body or an
                    // exception moves on to the next URL.
                    if (body != null) {
                        val json = JSONObject(body)
                        val result = CreateOrderResult(
                            success = json.optBoolean("success", false),
                            message = json.optString("message", null),
                            orderNo = json.optString("orderNo", null),
                            payUrl = json.optString("payUrl", null),
                            amount = json.optString("amount", null)
                        )
                        return@withContext Result.success(result)
                    }
                } catch (e: Exception) {
                    Log.e("Payment", "创建订单请求异常: ${e.message}", e)
                }
            }
            Result.failure(Exception("创建订单失败"))
        } catch (e: Exception) {
            // Catches errors thrown while building the body, for example an amount of Double.NaN,
            // which JSONObject.put rejects before any request is sent.
            Result.failure(e)
        }
    }
}
