/*
 * Fetches coin recharge plans, recharge history and coin records over HTTP through one shared
 * OkHttp client. Each blocking call runs on the IO dispatcher, and every outcome is wrapped in a
 * Result instead of being thrown. The plans call asks only the current base URL. Both history
 * calls walk the configured base URL list in order and return the first reply whose JSON says
 * success is true. Items in the "items" array become Transaction objects through the matching
 * private parser, and a parse error on any item abandons that base URL.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.CoinPlanItem
import com.solleren.app.data.model.CoinPlansResponse
import com.solleren.app.data.model.Transaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object TransactionService {

    /**
     * All three calls share this client, so connections are pooled; connect and read timeouts both
     * use AppConfig.API_TIMEOUT, counted in seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    // 获取金币套餐
    suspend fun getCoinPlans(): Result<CoinPlansResponse> = withContext(Dispatchers.IO) {
        try {
            val url = "${AppConfig.getCurrentApiUrl()}/api/recharge/coin-plans"
            val request = Request.Builder().url(url).get().build()
            // execute() blocks the thread, which is why the whole body sits inside
            // withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            val body = response.body?.string()
            // A non-2xx status or a null body produces a failure that carries the HTTP code;
            // malformed JSON throws and lands in the catch below.
            if (response.isSuccessful && body != null) {
                val json = JSONObject(body)
                val plans = mutableListOf<CoinPlanItem>()
                // A missing "plans" array yields an empty list rather than a failure, and a plan
                // without amount or bonus gets 0.0.
                val plansArray = json.optJSONArray("plans")
                plansArray?.let { arr ->
                    for (i in 0 until arr.length()) {
                        val planObj = arr.getJSONObject(i)
                        plans.add(CoinPlanItem(
                            amount = planObj.optDouble("amount", 0.0),
                            bonus = planObj.optDouble("bonus", 0.0)
                        ))
                    }
                }
                // Success here only means the HTTP exchange worked, so a reply with success false
                // still comes back as Result.success and the caller must check the flag.
                Result.success(CoinPlansResponse(
                    success = json.optBoolean("success", false),
                    message = json.optString("message", null),
                    plans = plans
                ))
            } else {
                Result.failure(Exception("获取金币套餐失败: ${response.code}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 获取充值历史
    suspend fun getRechargeHistory(token: String, userId: Int, page: Int = 1): Result<List<Transaction>> =
        withContext(Dispatchers.IO) {
            // The base URLs are tried in list order; an empty list goes straight to the failure at
            // the end.
            val urls = AppConfig.API_BASE_URLS
            for (baseUrl in urls) {
                try {
                    // The Uri builder encodes the query, so userId 42 and page 2 give
                    // "<base>/api/recharge-history?userId=42&page=2".
                    val url = Uri.parse("$baseUrl/api/recharge-history")
                        .buildUpon()
                        .appendQueryParameter("userId", userId.toString())
                        .appendQueryParameter("page", page.toString())
                        .build()
                        .toString()

                    val request = Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("Authorization", "Bearer $token")
                        .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                        .addHeader("Referer", baseUrl)
                        .build()

                    val response = client.newCall(request).execute()
                    val body = response.body?.string() ?: ""

                    // A non-2xx status, or success false in the JSON, falls through to the next
                    // base URL without keeping the reason.
                    if (response.isSuccessful) {
                        val json = JSONObject(body)
                        // getBoolean throws when "success" is absent, and the catch turns that
                        // into another fallback.
                        if (json.getBoolean("success")) {
                            val items = json.optJSONArray("items")
                            val transactions = mutableListOf<Transaction>()

                            items?.let { array ->
                                for (i in 0 until array.length()) {
                                    val item = array.getJSONObject(i)
                                    transactions.add(parseRechargeTransaction(item))
                                }
                            }

                            // This returns from the withContext block, ending the loop at the
                            // first good answer.
                            return@withContext Result.success(transactions)
                        }
                    }
                } catch (e: Exception) {
                    // 继续尝试下一个
                }
            }
            // This is reached only when every base URL failed, and the individual causes are
            // discarded.
            Result.failure(Exception("所有API地址请求失败"))
        }

    // 获取金币记录
    suspend fun getCoinRecords(token: String, userId: Int, page: Int = 1): Result<List<Transaction>> =
        withContext(Dispatchers.IO) {
            // This uses the same fallback loop as getRechargeHistory and differs only in its path
            // and in using parseCoinTransaction.
            val urls = AppConfig.API_BASE_URLS
            for (baseUrl in urls) {
                try {
                    val url = Uri.parse("$baseUrl/api/coin-records")
                        .buildUpon()
                        .appendQueryParameter("userId", userId.toString())
                        .appendQueryParameter("page", page.toString())
                        .build()
                        .toString()

                    val request = Request.Builder()
                        .url(url)
                        .get()
                        .addHeader("Authorization", "Bearer $token")
                        .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                        .addHeader("Referer", baseUrl)
                        .build()

                    val response = client.newCall(request).execute()
                    val body = response.body?.string() ?: ""

                    if (response.isSuccessful) {
                        val json = JSONObject(body)
                        if (json.getBoolean("success")) {
                            val items = json.optJSONArray("items")
                            val transactions = mutableListOf<Transaction>()

                            items?.let { array ->
                                for (i in 0 until array.length()) {
                                    val item = array.getJSONObject(i)
                                    transactions.add(parseCoinTransaction(item))
                                }
                            }

                            return@withContext Result.success(transactions)
                        }
                    }
                } catch (e: Exception) {
                    // 继续尝试下一个
                }
            }
            Result.failure(Exception("所有API地址请求失败"))
        }

    /**
     * The type is fixed to "recharge". id and amount are required and throw when missing; status
     * defaults to 0, and the other fields may be null.
     */
    private fun parseRechargeTransaction(json: JSONObject): Transaction {
        return Transaction(
            id = json.getInt("id"),
            type = "recharge",
            amount = json.getDouble("amount"),
            description = json.optString("orderType", "充值"),
            createdAt = json.optString("createdAt", null),
            orderNo = json.optString("orderNo", null),
            status = json.optInt("status", 0),
            payType = json.optString("payType", null)
        )
    }

    /**
     * The id comes from "postId" and defaults to 0, so ids can repeat. "title" is required for
     * description, and the separate title field reads it as optional.
     */
    private fun parseCoinTransaction(json: JSONObject): Transaction {
        return Transaction(
            id = json.optInt("postId", 0),
            type = json.getString("type"),
            amount = json.getDouble("amount"),
            description = json.getString("title"),
            title = json.optString("title", null),
            time = json.optString("time", null)
        )
    }
}
