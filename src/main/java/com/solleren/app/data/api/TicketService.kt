/*
 * Fetches, submits and replies to support tickets and uploads their images over HTTP, switching to
 * a later server when an earlier one fails. Each public suspend function runs on Dispatchers.IO
 * and walks AppConfig.API_BASE_URLS in order, sending the same bearer-token, User-Agent and
 * Referer headers to each base URL and returning the first usable answer wrapped in a Result. The
 * list, detail and upload calls move on after any exception, non-2xx status or success=false
 * reply. The submit and reply calls move on only after a non-2xx status or a connection/host
 * lookup failure, and stop at the first server verdict. parseTicket and parseTicketReply turn
 * response JSON into model objects, and the shared client and JSON media type are the only state.
 */
package com.solleren.app.data.api

import android.net.Uri
import com.solleren.app.config.AppConfig
import com.solleren.app.data.model.Ticket
import com.solleren.app.data.model.TicketImage
import com.solleren.app.data.model.TicketReply
import java.io.File
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object TicketService {

    /**
     * One client is shared by every call, so its connection pool is reused across base URLs.
     * AppConfig.API_TIMEOUT is read as seconds for both connect and read, and the write timeout
     * keeps the builder's default.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
        .build()
    /**
     * Content type of the JSON bodies built by submitTicket and replyTicket.
     */
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * 获取我的反馈列表
     */
    suspend fun getMyTickets(token: String, userId: Int, page: Int = 1): Result<List<Ticket>> = withContext(Dispatchers.IO) {
        // The first base URL that yields a parsed list wins. If the list of base URLs is empty,
        // the loop is skipped and the generic failure below is returned.
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                // appendQueryParameter percent-encodes each value. For example, userId 7 and page
                // 2 give "<baseUrl>/api/tickets/my?userId=7&page=2".
                val requestUri = Uri.parse("$baseUrl/api/tickets/my").buildUpon()
                    .appendQueryParameter("userId", userId.toString())
                    .appendQueryParameter("page", page.toString())
                    .build()
                    .toString()
                
                val request = Request.Builder()
                    .url(requestUri)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                // execute() blocks the thread, which is why the whole function runs inside
                // withContext(Dispatchers.IO).
                val response = client.newCall(request).execute()
                // A missing body becomes "". JSONObject("") then throws a JSONException, which the
                // catch below turns into a move to the next base URL.
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    // getBoolean throws if "success" is absent. A false value falls out of both
                    // ifs, so this function then tries the next base URL instead of returning the
                    // server's message.
                    if (json.getBoolean("success")) {
                        val ticketsArray = json.getJSONArray("tickets")
                        val tickets = mutableListOf<Ticket>()
                        
                        // Tickets keep the server's order. One malformed element throws, which
                        // drops the whole page and sends the request to the next base URL.
                        for (i in 0 until ticketsArray.length()) {
                            val ticketJson = ticketsArray.getJSONObject(i)
                            val ticket = parseTicket(ticketJson)
                            tickets.add(ticket)
                        }
                        
                        return@withContext Result.success(tickets)
                    }
                }
            } catch (e: Exception) {
                // try the next base URL
            }
        }

        // Reached only after every base URL threw, returned non-2xx or answered success=false. The
        // individual causes are not kept.
        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 获取反馈详情
     */
    suspend fun getTicketDetail(token: String, ticketNo: String, userId: Int): Result<Pair<Ticket, List<TicketReply>>> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                // ticketNo is encoded here too, so characters such as '&' or spaces in it cannot
                // split the query string.
                val requestUri = Uri.parse("$baseUrl/api/tickets/detail").buildUpon()
                    .appendQueryParameter("ticketNo", ticketNo)
                    .appendQueryParameter("userId", userId.toString())
                    .build()
                    .toString()
                
                val request = Request.Builder()
                    .url(requestUri)
                    .get()
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    if (json.getBoolean("success")) {
                        val ticketJson = json.getJSONObject("ticket")
                        val ticket = parseTicket(ticketJson)
                        
                        // "replies" is optional. When it is missing or not an array, the ticket
                        // comes back with an empty reply list.
                        val repliesArray = json.optJSONArray("replies") ?: JSONArray()
                        val replies = mutableListOf<TicketReply>()
                        for (i in 0 until repliesArray.length()) {
                            val replyJson = repliesArray.getJSONObject(i)
                            val reply = parseTicketReply(replyJson)
                            replies.add(reply)
                        }
                        
                        return@withContext Result.success(Pair(ticket, replies))
                    }
                }
            } catch (e: Exception) {
                // try the next base URL
            }
        }

        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 提交新反馈
     */
    suspend fun submitTicket(
        token: String,
        userId: Int,
        type: String,
        title: String,
        description: String
    ): Result<Ticket> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val requestJson = JSONObject().apply {
                    put("userId", userId)
                    put("type", type)
                    put("title", title)
                    put("description", description)
                }

                val body = requestJson.toString().toRequestBody(JSON)
                val request = Request.Builder()
                    .url("$baseUrl/api/tickets/submit")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                // A non-2xx status skips this block, and the loop goes on to the next base URL
                // even though this server received the request.
                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    // Once a 2xx body is parsed, its verdict is final. A success=false reply
                    // becomes a failure carrying the server's message, and no further base URLs
                    // are tried.
                    return@withContext if (json.getBoolean("success")) {
                        val ticketJson = json.getJSONObject("ticket")
                        val ticket = parseTicket(ticketJson)
                        Result.success(ticket)
                    } else {
                        val message = json.optString("message", "提交失败")
                        Result.failure(Exception(message))
                    }
                }
            } catch (e: Exception) {
                // try the next base URL only when the request never reached this host
                if (e !is ConnectException && e !is UnknownHostException) {
                    // Any other exception ends the call with that exception rather than sending
                    // the ticket to the next base URL. Examples are a read timeout after
                    // connecting or a JSON parse error.
                    return@withContext Result.failure(e)
                }
            }
        }

        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 回复反馈
     */
    suspend fun replyTicket(
        token: String,
        userId: Int,
        ticketNo: String,
        content: String,
        imageUrl: String? = null
    ): Result<String> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val requestJson = JSONObject().apply {
                    put("userId", userId)
                    put("ticketNo", ticketNo)
                    put("content", content)
                    if (imageUrl != null) {
                        val imageArray = JSONArray()
                        val imageObj = JSONObject().apply {
                            put("url", imageUrl)
                        }
                        imageArray.put(imageObj)
                        put("imageUrls", imageArray)
                    }
                }

                val body = requestJson.toString().toRequestBody(JSON)
                val request = Request.Builder()
                    .url("$baseUrl/api/tickets/reply")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    return@withContext if (json.getBoolean("success")) {
                        // The server's message is passed back as the success value, with a default
                        // used when it is absent.
                        Result.success(json.optString("message", "回复成功"))
                    } else {
                        val message = json.optString("message", "回复失败")
                        Result.failure(Exception(message))
                    }
                }
            } catch (e: Exception) {
                // try the next base URL only when the request never reached this host
                if (e !is ConnectException && e !is UnknownHostException) {
                    // Same rule as in submitTicket: only ConnectException and UnknownHostException
                    // let the reply move on to another base URL.
                    return@withContext Result.failure(e)
                }
            }
        }

        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 上传图片
     */
    suspend fun uploadImage(token: String, userId: Int, imageFile: File): Result<String> = withContext(Dispatchers.IO) {
        for (baseUrl in AppConfig.API_BASE_URLS) {
            try {
                val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId.toString())
                    .addFormDataPart("scene", "tickets")
                    .addFormDataPart("file", imageFile.name, imageFile.asRequestBody("image/*".toMediaType()))
                    .build()

                val request = Request.Builder()
                    .url("$baseUrl/api/upload")
                    .post(requestBody)
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("User-Agent", "${AppConfig.APP_NAME}-AndroidApp/${AppConfig.VERSION_NAME}")
                    .addHeader("Referer", baseUrl)
                    .build()

                val response = client.newCall(request).execute()
                val responseBody = response.body?.string() ?: ""

                if (response.isSuccessful) {
                    val json = JSONObject(responseBody)
                    if (json.getBoolean("success")) {
                        // A success reply must contain "url". Its value is what callers pass on as
                        // replyTicket's imageUrl.
                        val url = json.getString("url")
                        return@withContext Result.success(url)
                    }
                }
            } catch (e: Exception) {
                // try the next base URL
            }
        }

        Result.failure(Exception("所有API地址请求失败"))
    }

    /**
     * 解析Ticket对象
     */
    private fun parseTicket(json: JSONObject): Ticket {
        // "images" is optional. A missing entry gives an empty list.
        val imagesArray = json.optJSONArray("images") ?: JSONArray()
        val images = mutableListOf<TicketImage>()
        for (i in 0 until imagesArray.length()) {
            val imageJson = imagesArray.getJSONObject(i)
            images.add(
                TicketImage(
                    id = imageJson.getInt("id"),
                    url = imageJson.getString("url"),
                    fileName = imageJson.optString("fileName", null),
                    fileSize = imageJson.optInt("fileSize", 0)
                )
            )
        }

        // id, ticketNo, type, title, status and createdAt are required. A missing one throws a
        // JSONException, which the calling function's catch handles according to its own retry
        // rule.
        return Ticket(
            id = json.getInt("id"),
            ticketNo = json.getString("ticketNo"),
            type = json.getString("type"),
            title = json.getString("title"),
            description = if (json.isNull("description")) null else json.optString("description"),
            status = json.getInt("status"),
            createdAt = json.getString("createdAt"),
            lastRepliedAt = if (json.isNull("lastRepliedAt")) null else json.optString("lastRepliedAt"),
            images = images
        )
    }

    /**
     * 解析TicketReply对象
     */
    private fun parseTicketReply(json: JSONObject): TicketReply {
        // Reply images are parsed with the same field rules as ticket images in parseTicket.
        val imagesArray = json.optJSONArray("images") ?: JSONArray()
        val images = mutableListOf<TicketImage>()
        for (i in 0 until imagesArray.length()) {
            val imageJson = imagesArray.getJSONObject(i)
            images.add(
                TicketImage(
                    id = imageJson.getInt("id"),
                    url = imageJson.getString("url"),
                    fileName = imageJson.optString("fileName", null),
                    fileSize = imageJson.optInt("fileSize", 0)
                )
            )
        }

        // Every reply field except images is required, so a reply missing any of them makes the
        // whole detail response fail to parse.
        return TicketReply(
            id = json.getInt("id"),
            ticketId = json.getInt("ticketId"),
            userId = json.getInt("userId"),
            role = json.getString("role"),
            content = json.getString("content"),
            images = images,
            createdAt = json.getString("createdAt")
        )
    }
}
