package com.solleren.app.config

object AppConfig {
    const val VERSION_CODE = 12
    const val VERSION_NAME = "1.92"
    const val API_TIMEOUT = 30L
    const val MAX_RETRY_COUNT = 3
    const val PACKAGE_NAME = "com.solleren.app"
    const val APP_NAME = "Aixv"
    const val APP_ICON_RES_ID = "ic_launcher"

    /**
     * With the Java system property solleren.api.url set (e.g. http://127.0.0.1:8123/), every API
     * address is that one (kept without a trailing slash, like the app's own addresses).
     */
    private val API_URL_OVERRIDE: String? =
        System.getProperty("solleren.api.url")?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    val API_BASE_URLS = API_URL_OVERRIDE?.let { listOf(it) } ?: listOf(
        "https://primary-api.example",
        "https://backup-api.example"
    )

    // 所有可用的 API 节点（测速与故障切换使用）
    val API_ENDPOINTS: List<String> = API_BASE_URLS

    // 当前使用的 API 节点（Retrofit 使用），由测速或故障切换更新
    @Volatile
    var API_BASE_URL: String = API_ENDPOINTS[0]
        private set

    val currentApiUrl: String
        @JvmName("currentApiUrl") get() = getCurrentApiUrl()

    var currentApiIndex = 0

    /**
     * Throws if currentApiIndex is set outside 0 until API_BASE_URLS.size.
     */
    fun getCurrentApiUrl(): String {
        return API_BASE_URLS[currentApiIndex]
    }

    // 轮换到下一个API地址，到末尾后回到第一个
    fun switchToNextApi() {
        // With two URLs the index cycles 0, 1, 0.
        currentApiIndex = (currentApiIndex + 1) % API_BASE_URLS.size
    }

    fun updateApiBaseUrl(url: String) {
        API_BASE_URL = url
        val index = API_BASE_URLS.indexOf(url)
        if (index >= 0) currentApiIndex = index
    }

    fun resetApi() {
        currentApiIndex = 0
    }
}
