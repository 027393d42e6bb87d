/*
 * Forwards a zero-argument invocation straight to the stored delete callback.
 */
package com.solleren.app.ui.screens

internal class SubTabBarDeleteAction(
    private val onDeleteSelected: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onDeleteSelected()
    }
}
