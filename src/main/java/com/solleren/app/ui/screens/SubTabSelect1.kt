/*
 * Click callback that reports sub-tab index 1 to the supplied listener.
 */
package com.solleren.app.ui.screens

private class SubTabSelect1(
    private val onSubTabChanged: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(1)
    }
}
