/*
 * Click callback that reports sub-tab index 2 to the supplied listener.
 */
package com.solleren.app.ui.screens

private class SubTabSelect2(
    private val onSubTabChanged: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(2)
    }
}
