/*
 * Writes a fixed error text into the shared error-message state, replacing any earlier message.
 */
package com.solleren.app.ui.play

import androidx.compose.runtime.MutableState

fun showPlaybackError(errorMessage: MutableState<String>) {
    errorMessage.value = "播放环境异常"
}
