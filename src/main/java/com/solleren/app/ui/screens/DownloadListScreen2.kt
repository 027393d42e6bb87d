package com.solleren.app.ui.screens

// No-op callback.
internal object DownloadListScreen2 : () -> Unit {
    /**
     * A single shared instance; invoking it has no effect and holds no state.
     */
    override fun invoke() {}
}
