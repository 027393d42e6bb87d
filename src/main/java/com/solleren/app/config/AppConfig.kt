package com.solleren.app.config

object AppConfig {
    const val VERSION_CODE = 12
    const val VERSION_NAME = "1.92"
    const val API_TIMEOUT = 30L
    const val MAX_RETRY_COUNT = 3
    const val PACKAGE_NAME = "com.solleren.app"
    const val APP_NAME = "Aixv"
    const val APP_ICON_RES_ID = "ic_launcher"

    val API_BASE_URLS = listOf(
        "https://primary-api.example",
        "https://backup-api.example"
    )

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

    fun resetApi() {
        currentApiIndex = 0
    }
}
