/*
 * Turns a request exception into a message for the user.
 */
package com.solleren.app.ui.common

import java.io.IOException
import java.net.SocketTimeoutException

/** 把网络请求异常转成给用户看的提示文字。 */
object NetworkErrorHandler {
    /**
     * Timeouts are matched first because SocketTimeoutException is also an IOException.
     */
    fun getErrorMessage(e: Exception): String = when (e) {
        is SocketTimeoutException -> "网络请求超时，请稍后重试"
        is IOException -> "网络请求失败，请检查网络连接"
        else -> e.message ?: "请求失败"
    }
}
