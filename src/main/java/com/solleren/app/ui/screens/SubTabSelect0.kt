/*
 * Click callback that reports sub-tab index 0 to the supplied listener.
 */
package com.solleren.app.ui.screens

private class SubTabSelect0(
    private val onSubTabChanged: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(0)
    }
}
