/*
 * A single shared instance of a zero-argument callback that has no effect when called.
 */
package com.solleren.app.ui.screens

// No-op callback.
internal object DownloadListNoOpAction : () -> Unit {
    override fun invoke() {}
}
