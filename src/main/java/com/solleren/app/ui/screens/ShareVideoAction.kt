/*
 * Offers sharing as a function object: each call goes to shareVideo. shareVideo sends the app name
 * and current API address as plain text through a chooser, and shows a message if the launch
 * throws.
 */
package com.solleren.app.ui.screens

import android.content.Context
import android.content.Intent
import com.solleren.app.config.AppConfig

class ShareVideoAction(
    private val context: Context,
    private val showMessageState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        shareVideo(context = context, showMessageState = showMessageState)
    }
}

/**
 * Opens the system share sheet with the app's name and address; a failure is reported through
 * showMessageState.
 */
internal fun shareVideo(context: Context, showMessageState: androidx.compose.runtime.MutableState<in String>) {
    try {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "${AppConfig.APP_NAME} ${AppConfig.getCurrentApiUrl()}")
        // The new-task flag lets the chooser start from a context that is not an activity.
        context.startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        showMessageState.value = "分享失败"
    }
}
