/*
 * Fetches one page of the signed-in user's coupons by trying each configured API base in turn on
 * the IO dispatcher. A base that throws, answers non-2xx, or returns a body that cannot be parsed
 * is skipped, and the first 2xx reply is parsed with org.json into UserCouponsResponse. Only when
 * every base has been tried without success does the caller get a failure.
 */
package com.solleren.app.data.api

import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.UserCouponItem
import com.solleren.app.data.model.UserCouponsResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object CouponService {

    /**
     * One client is shared by every call, and both its connect and read timeouts are
     * AppConfig.API_TIMEOUT in seconds.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    /** GET /api/user-coupons: the user's coupons; the first base with a 2xx reply wins. */
    suspend fun getUserCoupons(token: String, page: Int = 1): Result<UserCouponsResponse> = withContext(Dispatchers.IO) {
        // Bases are tried in list order, and an empty list goes straight to the failure at the
        // end.
        for (base in AppConfig.API_BASE_URLS) {
            try {
                val request = Request.Builder()
                    .url("$base/api/user-coupons?page=$page")
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", base)
                    .build()
                val response = client.newCall(request).execute()
                // A missing body becomes an empty string, which JSONObject then rejects, so the
                // catch moves on to the next base.
                val body = response.body?.string() ?: ""
                if (response.isSuccessful) {
                    val json = JSONObject(body)
                    val items = mutableListOf<UserCouponItem>()
                    // With no "items" array the reply still counts as a success and carries an
                    // empty list.
                    val arr = json.optJSONArray("items")
                    if (arr != null) {
                        for (i in 0 until arr.length()) {
                            val o = arr.getJSONObject(i)
                            // Missing fields fall back to 0 or empty strings. isNull is checked
                            // first, so an explicit JSON null date becomes "" rather than
                            // optString's text for null. packageId is null when its key is absent
                            // or null.
                            items.add(
                                UserCouponItem(
                                    id = o.optInt("id", 0),
                                    couponId = o.optInt("couponId", 0),
                                    name = o.optString("name", ""),
                                    couponType = o.optString("couponType", ""),
                                    discountValue = o.optString("discountValue", ""),
                                    expiresAt = if (o.isNull("expiresAt")) "" else o.optString("expiresAt", ""),
                                    usedAt = if (o.isNull("usedAt")) "" else o.optString("usedAt", ""),
                                    createdAt = if (o.isNull("createdAt")) "" else o.optString("createdAt", ""),
                                    status = o.optString("status", ""),
                                    packageId = if (o.isNull("packageId")) null else o.optInt("packageId")
                                )
                            )
                        }
                    }
                    // The page echoes the requested one when the reply omits it, so page=2 with no
                    // "page" key gives 2.
                    return@withContext Result.success(
                        UserCouponsResponse(
                            success = json.optBoolean("success", false),
                            page = json.optInt("page", page),
                            hasMore = json.optBoolean("hasMore", false),
                            items = items
                        )
                    )
                }
            } catch (e: Exception) {
                // try next base
            }
        }
        Result.failure(Exception("获取优惠券失败"))
    }
}
