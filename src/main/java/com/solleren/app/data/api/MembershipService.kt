/*
 * Requests the VIP package list from the current API base URL on the IO dispatcher and returns it
 * wrapped in a Result. The JSON success flag is copied into the response, so a server-reported
 * failure still comes back as Result.success and callers must check it. Non-2xx replies, a missing
 * body and thrown exceptions become Result.failure.
 */
package com.solleren.app.data.api

import android.util.Log
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.VipPackageItem
import com.solleren.app.data.model.VipPackagesResponse
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * 会员服务
 *
 * 提供VIP套餐相关的API调用
 */
object MembershipService {

    private const val TAG = "MembershipService"

    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    // ========== VIP套餐相关接口 ==========

    /**
     * 获取VIP套餐列表
     */
    suspend fun getVipPackages(): Result<VipPackagesResponse> = withContext(Dispatchers.IO) {
        try {
            // Only the one base URL from getCurrentApiUrl is tried; there is no loop over other
            // URLs.
            val url = "${AppConfig.getCurrentApiUrl()}/api/recharge/vip-packages"

            Log.d(TAG, "开始请求VIP套餐: $url")

            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            val response = client.newCall(request).execute()
            val body = response.body?.string()

            Log.d(TAG, "响应状态码: ${response.code}")
            Log.d(TAG, "响应内容: $body")

            if (response.isSuccessful && body != null) {
                val json = JSONObject(body)
                val success = json.optBoolean("success", false)
                // Passing null as the fallback makes message null when the key is absent.
                val message = json.optString("message", null)

                Log.d(TAG, "解析结果 - success: $success, message: $message")

                val packages = mutableListOf<VipPackageItem>()
                val packagesArray = json.optJSONArray("packages")

                Log.d(TAG, "packages数组: $packagesArray")

                // A missing or non-array packages key yields an empty list, which is still
                // returned as success.
                if (packagesArray != null) {
                    for (i in 0 until packagesArray.length()) {
                        // Each entry is parsed in its own try, so a non-object entry is logged and
                        // skipped while the rest are kept.
                        try {
                            val pkgJson = packagesArray.getJSONObject(i)

                            Log.d(TAG, "套餐 $i: $pkgJson")

                            // Absent fields take defaults: sortOrder falls back to the entry
                            // index, so a third entry without one gets 2, and memberType falls
                            // back to low.
                            val pkg = VipPackageItem(
                                id = pkgJson.optInt("id", 0),
                                groupId = pkgJson.optInt("groupId", 0),
                                days = pkgJson.optInt("days", 0),
                                price = pkgJson.optDouble("price", 0.0),
                                bonusAmount = pkgJson.optDouble("bonusAmount", 0.0),
                                sortOrder = pkgJson.optInt("sortOrder", i),
                                groupName = pkgJson.optString("groupName", ""),
                                memberType = pkgJson.optString("memberType", "low")
                            )
                            packages.add(pkg)
                        } catch (e: Exception) {
                            Log.e(TAG, "解析套餐 $i 失败: ${e.message}")
                        }
                    }
                }

                Log.d(TAG, "成功解析 ${packages.size} 个套餐")

                Result.success(VipPackagesResponse(
                    success = success,
                    message = message,
                    packages = packages
                ))
            } else {
                Log.e(TAG, "请求失败: ${response.code}")
                // A non-2xx code or a null body becomes a failure carrying the HTTP code.
                Result.failure(Exception("获取套餐失败: ${response.code}"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "异常: ${e.message}", e)
            Result.failure(e)
        }
    }

}
