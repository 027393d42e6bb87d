package com.solleren.app.ui.screens

import android.content.Context

/**
 * Adapts shareVideo to a no-argument callback for click handlers.
 */
class ShareVideoAction(
    private val context: Context,
    private val showMessageState: androidx.compose.runtime.MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        shareVideo(context = context, showMessageState = showMessageState)
    }
}
