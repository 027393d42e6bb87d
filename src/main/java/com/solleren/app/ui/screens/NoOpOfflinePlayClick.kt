/*
 * A shared one-argument callback that accepts an Int and ignores it.
 */
package com.solleren.app.ui.screens

// No-op callback.
internal object NoOpOfflinePlayClick : (Int) -> Unit {
    override fun invoke(value: Int) {}
}
