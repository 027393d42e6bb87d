/*
 * Invoking it reports sub-tab index 0 to the stored change callback.
 */
package com.solleren.app.ui.screens

internal class SubTabBarSelectTab0(
    private val onSubTabChanged: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(0)
    }
}
