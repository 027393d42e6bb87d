/*
 * Builds one shared Retrofit and OkHttp stack for the app's API. It attaches a bearer token read
 * through UserRepository, rewrites cache headers based on the endpoint and the network state, and
 * wipes the stored user when a response signals a forced logout. init must run before okHttpClient
 * is first used, because the lazy disk cache reads appContext without checking it. The token is
 * kept in a volatile field that init, updateBearerToken and the interceptors all read and write.
 * forceLogoutHandled stops logout cleanup from repeating until resetForceLogoutHandled is called.
 */
package com.solleren.app.network

import com.solleren.app.config.AppConfig
import com.solleren.app.repository.UserRepository
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.firstOrNull
import okhttp3.Cache
import okhttp3.CookieJar
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * Volatile so that OkHttp worker threads see writes made on other threads; null or blank makes
     * loadBearerToken fall back to the repository.
     */
    @Volatile
    private var cachedBearerToken: String? = null
    
    lateinit var appContext: android.content.Context
    
    /**
     * Once true, later 401 or 403 responses skip the user cleanup until resetForceLogoutHandled
     * clears it.
     */
    @Volatile
    private var forceLogoutHandled: Boolean = false
    
    /**
     * Call after a fresh login so that the next forced-logout signal is acted on again.
     */
    fun resetForceLogoutHandled() {
        forceLogoutHandled = false
    }

    fun updateBearerToken(token: String?) {
        // A whitespace-only token such as "  " trims to empty and is stored as null, so no
        // Authorization header is sent.
        cachedBearerToken = token?.trim()?.takeIf { it.isNotEmpty() }
    }
    
    fun clearAuthTokenCache() {
        cachedBearerToken = null
    }

    fun init(context: android.content.Context) {
        appContext = context.applicationContext
        try {
            // runBlocking blocks the calling thread until the repository's first emitted token
            // arrives; on failure the field stays null and the first request retries the read.
            cachedBearerToken = kotlinx.coroutines.runBlocking {
                UserRepository(appContext).getAuthToken().firstOrNull()
            }
        } catch (_: Exception) {
            cachedBearerToken = null
        }
        android.util.Log.d("RetrofitClient", "HTTP缓存目录: ${appContext.cacheDir}/http_cache")
    }

    private val cookieJar: CookieJar = CookieJar.NO_COOKIES

    /**
     * Returns the cached token when it is non-blank; otherwise it blocks the request thread on a
     * repository read and caches the result, even null, so every request repeats the read while no
     * token is stored.
     */
    private fun loadBearerToken(): String? {
        val cached = cachedBearerToken
        if (!cached.isNullOrBlank()) return cached
        // Before init there is no context, so requests go out without Authorization.
        if (!::appContext.isInitialized) return null
        return try {
            kotlinx.coroutines.runBlocking { UserRepository(appContext).getAuthToken().firstOrNull() }.also {
                cachedBearerToken = it
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Clears the memory copy first, so it is gone even if persisting the null token fails and that
     * failure is swallowed.
     */
    private fun clearBearerToken() {
        cachedBearerToken = null
        if (!::appContext.isInitialized) return
        try {
            kotlinx.coroutines.runBlocking { UserRepository(appContext).saveToken(null) }
        } catch (_: Exception) {
        }
    }
    
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        // At NONE the logging interceptor records nothing.
        level = HttpLoggingInterceptor.Level.NONE
    }

    private val customHeadersInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()

        val bearerToken = loadBearerToken()
        if (!bearerToken.isNullOrBlank()) {
            // header() replaces any Authorization value already set on the request, so the stored
            // token wins whenever one exists.
            requestBuilder.header("Authorization", "Bearer $bearerToken")
        }

        requestBuilder.header("User-Agent", "AIXV-AndroidApp/1.0")
        // The scheme is stripped and https is forced, whatever scheme the base URL uses.
        requestBuilder.header("Referer", "https://${AppConfig.API_BASE_URL.replace("https://", "").replace("http://", "")}/")

        chain.proceed(requestBuilder.build())
    }

    private val cacheInterceptor = Interceptor { chain ->
        val request = chain.request()
        val url = request.url.toString()
        
        android.util.Log.d("CacheInterceptor", "=== 请求: $url ===")
        
        // Endpoints whose data must always come fresh from the server
        val realtimeApis = listOf(
            "/api/auth/profile",
            "/api/play-records",
            "/api/coin-records",
            "/api/recharge-history",
            "/api/download-records",
            "/api/user-coupons",
            "/api/tickets/my",
            "/api/tickets/detail",
            "/api/tickets/submit",
            "/api/tickets/reply",
            "/api/video-favorites",
            "/api/download-favorites",
            "/api/community-favorites",
            "/api/download-detail",
            "/api/download-unlock",
            "/api/videos/play",
            "/api/videos/unlock",
            "/api/community/post",
            "/api/community/my-posts",
            "/api/community/posts/",
            "/api/wallets",
            "/api/withdrawals",
            "/api/promote/share-info",
            "/api/promote/records"
        )
        
        // Plain substring test on the full URL, query included; "/api/community/posts/" matches
        // every path below it.
        val needsRealtime = realtimeApis.any { url.contains(it) }
        
        // Realtime endpoints are marked no-store on both the request and the response, so the
        // OkHttp cache neither serves nor keeps them.
        if (needsRealtime) {
            android.util.Log.d("CacheInterceptor", "该接口需要实时数据，禁用缓存")
            val realtimeRequest = request.newBuilder()
                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                .header("Pragma", "no-cache")
                .build()
            
            val response = chain.proceed(realtimeRequest)
            return@Interceptor response.newBuilder()
                .header("Cache-Control", "no-cache, no-store, must-revalidate")
                .header("Pragma", "no-cache")
                .removeHeader("Expires")
                .build()
        }
        
        // When online status cannot be determined (no context, or an exception), the device is
        // treated as online.
        val isNetworkAvailable = try {
            if (::appContext.isInitialized) {
                val cm = appContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
                val network = cm.activeNetwork
                val caps = cm.getNetworkCapabilities(network)
                caps?.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
            } else {
                true
            }
        } catch (_: Exception) { true }
        
        android.util.Log.d("CacheInterceptor", "网络状态: $isNetworkAvailable")
        
        // Offline: serve only from cache, accepting entries up to a week old
        val cacheRequest = if (isNetworkAvailable) {
            // Online: a cached copy up to 60 seconds old may be reused.
            request.newBuilder()
                .header("Cache-Control", "public, max-age=60")
                .build()
        } else {
            // With only-if-cached and no usable entry, OkHttp answers with a synthetic 504 instead
            // of reaching the network.
            request.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=604800")
                .build()
        }
        
        android.util.Log.d("CacheInterceptor", "请求Cache-Control: ${cacheRequest.header("Cache-Control")}")
        val response = chain.proceed(cacheRequest)
        android.util.Log.d("CacheInterceptor", "响应代码: ${response.code}")
        android.util.Log.d("CacheInterceptor", "原始Cache-Control: ${response.header("Cache-Control")}")
        android.util.Log.d("CacheInterceptor", "缓存响应: ${response.cacheResponse}")
        android.util.Log.d("CacheInterceptor", "网络响应: ${response.networkResponse}")
        
        // Callers see max-age=60 no matter what Cache-Control the server sent.
        val modifiedResponse = response.newBuilder()
            .header("Cache-Control", "public, max-age=60")
            .removeHeader("Pragma")
            .removeHeader("Expires")
            .build()
        
        android.util.Log.d("CacheInterceptor", "修改后Cache-Control: ${modifiedResponse.header("Cache-Control")}")
        
        modifiedResponse
    }

    // The forceLogout field set to true (key matched ignoring case).
    private val forceLogoutFlag = Regex("\"forceLogout\"\\s*:\\s*true", RegexOption.IGNORE_CASE)

    /**
     * Runs after the header and cache interceptors have rewritten the request, and inspects every
     * response, not only error codes.
     */
    private val forceLogoutInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())

        // Any 401 or 403 triggers logout, whatever the body contains.
        val shouldCheck = response.code == 401 || response.code == 403
        var bodyHasForceLogout = false
        try {
            // peekBody copies up to 1 MiB without consuming the body, so Retrofit can still read
            // it; anything past that limit is not searched.
            val body = response.peekBody(1024 * 1024)
            val text = body.string()
            // The flag counts only when the forceLogout field itself is true.
            bodyHasForceLogout = forceLogoutFlag.containsMatchIn(text)
        } catch (_: Exception) {
        }

        if (shouldCheck || bodyHasForceLogout) {
            if (!forceLogoutHandled) {
                forceLogoutHandled = true
                android.util.Log.w("ForceLogout", "触发强制退出: code=${response.code}, bodyFlag=$bodyHasForceLogout")
                if (::appContext.isInitialized) {
                    try {
                        kotlinx.coroutines.runBlocking {
                            UserRepository(appContext).clearUser()
                        }
                    } catch (e: Exception) {
                        android.util.Log.e("ForceLogout", "清理用户失败: ${e.message}")
                    }
                }
                // After the repository clear, this also drops the cached token, so the next
                // request rereads the repository.
                clearBearerToken()
            }
        }

        response
    }
    
    private val cache: Cache by lazy {
        val context = appContext
        // 50 MiB, which is 52,428,800 bytes.
        val cacheSize = 50L * 1024 * 1024
        // Reading appContext here throws if init has not run when okHttpClient is first built.
        val cacheDir = File(context.cacheDir, "http_cache")
        Cache(cacheDir, cacheSize)
    }

    val okHttpClient: OkHttpClient by lazy {
        android.util.Log.d("RetrofitClient", "Creating OkHttpClient (token-only), appContext initialized: ${::appContext.isInitialized}")
        // Application interceptors run in the order added: headers, cache rewriting, force-logout
        // check, logging.
        OkHttpClient.Builder()
            .cookieJar(cookieJar)
            .addInterceptor(customHeadersInterceptor)
            .addInterceptor(cacheInterceptor)
            .addInterceptor(forceLogoutInterceptor)
            .addInterceptor(loggingInterceptor)
            .cache(cache)
            .connectTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(AppConfig.API_TIMEOUT, TimeUnit.SECONDS)
            .build()
    }

    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(AppConfig.API_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Built on first access, which also builds retrofit and okHttpClient, so init must have run
     * first.
     */
    val apiService: ApiService by lazy {
        retrofit.create(ApiService::class.java)
    }
    
    fun getCacheStats(): String {
        return try {
            val client = okHttpClient
            val cache = client.cache
            
            if (cache != null) {
                val hitCount = cache.hitCount()
                val networkCount = cache.networkCount()
                val requestCount = cache.requestCount()
                // For example, 30 hits out of 120 requests gives 25.0; zero requests gives 0.0 to
                // avoid dividing by zero.
                val hitRate = if (requestCount > 0) (hitCount * 100.0 / requestCount) else 0.0
                // The used size is summed from the files on disk rather than taken from the cache
                // object.
                val size = calculateDirSize(File(appContext.cacheDir, "http_cache"))
                
                """
                    缓存统计:
                    - 已用大小: ${"%.2f".format(size / 1024.0 / 1024.0)} MB / ${"%.0f".format(cache.maxSize() / 1024.0 / 1024.0)} MB
                    - 请求总数: $requestCount
                    - 缓存命中: $hitCount
                    - 网络请求: $networkCount
                    - 命中率: ${"%.1f".format(hitRate)}%
                """.trimIndent()
            } else {
                "缓存未初始化"
            }
        } catch (e: Exception) {
            "获取缓存统计失败: ${e.message}"
        }
    }
    
    /**
     * Recursively adds file lengths; a missing directory, or a listFiles call that returns null,
     * contributes 0.
     */
    private fun calculateDirSize(dir: File): Long {
        if (!dir.exists()) return 0L
        var size = 0L
        dir.listFiles()?.forEach { file ->
            size += if (file.isDirectory) calculateDirSize(file) else file.length()
        }
        return size
    }
}
