package com.solleren.app.ui.screens.ticket

import androidx.compose.runtime.MutableState

// The ticket detail screen's event handlers write its state through these.

internal fun setIsSending(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setFullscreenImageUrl(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setReplyContent(state: MutableState<String>, value: String) { state.value = value }
