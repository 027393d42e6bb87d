package com.solleren.app.ui.play

/**
 * Accepts the seek progress and ignores it; seeking changes no state.
 */
val onSeek = { progress: Int ->
}
