/*
 * Client for a backend account API covering login, registration, profile lookup, password change,
 * sending an email code and binding an email. Each public method is a suspend function that moves
 * to Dispatchers.IO, builds a request, and tries each base URL in AppConfig.API_BASE_URLS in turn.
 * It moves on to the next URL after a non-2xx status or any thrown exception. The first URL that
 * returns a parseable body with a "success" flag settles the result, either way. Login and
 * register return a token string, and the other four methods send a caller-supplied token as a
 * Bearer Authorization header.
 */
package com.solleren.app.data.api

import android.os.Build
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Stateless apart from the shared client and media type, so its methods can be called in any order
 * and from several coroutines.
 */
object AuthService {

    /**
     * One client serves every request. Connect and read timeouts are applied separately, in
     * seconds from AppConfig.API_TIMEOUT, so a slow URL can hold up the move to the next one by
     * more than one timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()

    /**
     * Content type for every JSON POST body built below.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * 登录
     * @return Pair(token, User)
     */
    suspend fun login(
        username: String,
        password: String
    ): Result<Pair<String, User>> = withContext(Dispatchers.IO) {
        // URL order matters: the first URL that gives a usable answer wins, and later URLs are
        // contacted only when earlier ones fail.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val body = JSONObject().apply {
                    put("username", username)
                    put("password", password)
                    // Body fields sent with the credentials. platform is the fixed string "APK"
                    // here, while getProfile sends platform=Android in its query.
                    put("platform", "APK")
                    // AppConfig.VERSION_NAME is sent in the body fields and in the User-Agent
                    // header of every request.
                    put("platformVersion", AppConfig.VERSION_NAME)
                    put("appVersion", AppConfig.VERSION_NAME)
                    // Built from the OS release string, for example "Android 13".
                    put("deviceType", "Android ${Build.VERSION.RELEASE}")
                }.toString().toRequestBody(JSON)

                // Referer is set to whichever base URL is being tried, so it changes on each pass
                // of the loop.
                val request = Request.Builder()
                    .url("$baseUrl/api/auth/login")
                    .post(body)
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                // execute() blocks the calling thread, which is why the whole method runs inside
                // withContext(Dispatchers.IO).
                val response = client.newCall(request).execute()
                // A missing body becomes "". JSONObject("") then throws, and the catch below sends
                // the loop on to the next URL.
                val responseBody = response.body?.string() ?: ""

                // Any non-2xx status, for example 401 or 500, skips to the next URL, and the error
                // body read above is ignored.
                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                // getBoolean throws if "success" is missing or is not a boolean, so a 200 reply
                // with an unexpected shape is handled the same way as a network failure.
                val success = json.getBoolean("success")
                if (success) {
                    val token = json.getString("token")
                    val userJson = json.getJSONObject("user")
                    // id and username are required, because getInt and getString throw and cause a
                    // fall-through to the next URL. Missing numeric fields default to 0 or 0.0,
                    // and missing string fields become null through safeOptString.
                    val user = User(
                        id = userJson.getInt("id"),
                        username = userJson.getString("username"),
                        email = userJson.safeOptString("email"),
                        memberLevel = userJson.optInt("memberLevel", 0),
                        memberGroupName = userJson.safeOptString("memberGroupName"),
                        memberExpiresAt = userJson.safeOptString("memberExpiresAt"),
                        balance = userJson.optDouble("balance", 0.0),
                        coins = userJson.optInt("coins", 0),
                        avatar = userJson.safeOptString("avatar"),
                        createdAt = userJson.safeOptString("createdAt")
                    )
                    return@withContext Result.success(Pair(token, user))
                } else {
                    // A server-side rejection, such as wrong credentials, ends the loop at once
                    // with the server's message, so no other URL is tried.
                    val msg = json.optString("message", "登录失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                // The exception is dropped, so the caller only ever sees the generic message
                // returned after the loop, not the cause.
                continue
            }
        }
        // Reached only when every URL was skipped. An empty API_BASE_URLS list leads straight here
        // without any request.
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 注册
     */
    suspend fun register(
        username: String,
        password: String
    ): Result<Pair<String, User>> = withContext(Dispatchers.IO) {
        // Same flow as login, with the same body fields, posted to /api/auth/register.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val body = JSONObject().apply {
                    put("username", username)
                    put("password", password)
                    put("platform", "APK")
                    put("platformVersion", AppConfig.VERSION_NAME)
                    put("appVersion", AppConfig.VERSION_NAME)
                    put("deviceType", "Android ${Build.VERSION.RELEASE}")
                }.toString().toRequestBody(JSON)

                val request = Request.Builder()
                    .url("$baseUrl/api/auth/register")
                    .post(body)
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                val success = json.getBoolean("success")
                if (success) {
                    val token = json.getString("token")
                    val userJson = json.getJSONObject("user")
                    val user = User(
                        id = userJson.getInt("id"),
                        username = userJson.getString("username"),
                        email = userJson.safeOptString("email"),
                        memberLevel = userJson.optInt("memberLevel", 0),
                        memberGroupName = userJson.safeOptString("memberGroupName"),
                        memberExpiresAt = userJson.safeOptString("memberExpiresAt"),
                        balance = userJson.optDouble("balance", 0.0),
                        coins = userJson.optInt("coins", 0),
                        avatar = userJson.safeOptString("avatar"),
                        createdAt = userJson.safeOptString("createdAt")
                    )
                    return@withContext Result.success(Pair(token, user))
                } else {
                    // As in login, a rejection with success false stops the loop instead of trying
                    // the remaining URLs.
                    val msg = json.optString("message", "注册失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                continue
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 获取用户信息
     */
    suspend fun getProfile(token: String, userId: Int): Result<User> = withContext(Dispatchers.IO) {
        // Only authenticated read. It uses GET with query parameters and sends no body.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                // This millisecond value changes on every call, so each profile request URL is
                // distinct.
                val t = System.currentTimeMillis()
                // userId is an Int, so it can be placed in the query string without escaping.
                val request = Request.Builder()
                    .url("$baseUrl/api/auth/profile?userId=$userId&platform=Android&t=$t")
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                // User fields are parsed with the same rules as in login: id and username are
                // required, and the rest are optional.
                if (json.getBoolean("success")) {
                    val userJson = json.getJSONObject("user")
                    val user = User(
                        id = userJson.getInt("id"),
                        username = userJson.getString("username"),
                        email = userJson.safeOptString("email"),
                        memberLevel = userJson.optInt("memberLevel", 0),
                        memberGroupName = userJson.safeOptString("memberGroupName"),
                        memberExpiresAt = userJson.safeOptString("memberExpiresAt"),
                        balance = userJson.optDouble("balance", 0.0),
                        coins = userJson.optInt("coins", 0),
                        avatar = userJson.safeOptString("avatar"),
                        createdAt = userJson.safeOptString("createdAt")
                    )
                    return@withContext Result.success(user)
                } else {
                    val msg = json.optString("message", "获取用户信息失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                continue
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 修改密码
     */
    suspend fun changePassword(
        token: String,
        userId: Int,
        currentPassword: String,
        newPassword: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Runs the same URL loop, but the body carries only userId and the two passwords, without
        // the platform or version fields.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val body = JSONObject().apply {
                    put("userId", userId)
                    put("currentPassword", currentPassword)
                    put("newPassword", newPassword)
                }.toString().toRequestBody(JSON)

                val request = Request.Builder()
                    .url("$baseUrl/api/auth/change-password")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                if (json.getBoolean("success")) {
                    // On success the method returns the server's message text rather than a user.
                    // It falls back to a default message when "message" is absent.
                    val msg = json.optString("message", "修改成功")
                    return@withContext Result.success(msg)
                } else {
                    val msg = json.optString("message", "修改失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                continue
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 安全获取JSONObject字段，处理 null 值
     */
    private fun JSONObject.safeOptString(key: String): String? {
        val value = optString(key, "")
        return if (value.isEmpty() || value == "null") null else value
    }

    /**
     * 发送邮箱验证码
     */
    suspend fun sendEmailCode(
        token: String,
        email: String,
        scene: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // email and scene are forwarded unchanged, and the server decides which scenes are valid.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val body = JSONObject().apply {
                    put("email", email)
                    put("scene", scene)
                }.toString().toRequestBody(JSON)

                val request = Request.Builder()
                    .url("$baseUrl/api/email/send-code")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                // As elsewhere, an HTTP error skips to the next URL, so a send-code request can
                // reach more than one server if an earlier one answers with an error status.
                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                if (json.getBoolean("success")) {
                    val msg = json.optString("message", "发送成功")
                    return@withContext Result.success(msg)
                } else {
                    val msg = json.optString("message", "发送失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                continue
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 绑定邮箱
     */
    suspend fun bindEmail(
        token: String,
        email: String,
        code: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // Posts the email together with the code the user received, which presumably comes from a
        // prior sendEmailCode call.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val body = JSONObject().apply {
                    put("email", email)
                    put("code", code)
                }.toString().toRequestBody(JSON)

                val request = Request.Builder()
                    .url("$baseUrl/api/email/bind")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (!response.isSuccessful) continue

                val json = JSONObject(responseBody)
                // The outcome depends only on the "success" flag, and no updated user is returned.
                // Callers wanting fresh profile data must call getProfile afterwards.
                if (json.getBoolean("success")) {
                    val msg = json.optString("message", "绑定成功")
                    return@withContext Result.success(msg)
                } else {
                    val msg = json.optString("message", "绑定失败")
                    return@withContext Result.failure(Exception(msg))
                }
            } catch (e: Exception) {
                continue
            }
        }
        Result.failure(Exception("所有API地址请求失败"))
    }
}
