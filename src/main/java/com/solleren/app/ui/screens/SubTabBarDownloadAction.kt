/*
 * Forwards a zero-argument invocation straight to the stored download callback.
 */
package com.solleren.app.ui.screens

internal class SubTabBarDownloadAction(
    private val onDownloadSelected: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDownloadSelected()
    }
}
