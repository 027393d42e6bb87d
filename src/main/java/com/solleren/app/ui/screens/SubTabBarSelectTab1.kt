/*
 * Invoking it reports sub-tab index 1 to the stored change callback.
 */
package com.solleren.app.ui.screens

internal class SubTabBarSelectTab1(
    private val onSubTabChanged: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(1)
    }
}
