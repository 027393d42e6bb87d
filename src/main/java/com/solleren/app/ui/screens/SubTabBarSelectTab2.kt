/*
 * Invoking it reports sub-tab index 2 to the stored change callback.
 */
package com.solleren.app.ui.screens

internal class SubTabBarSelectTab2(
    private val onSubTabChanged: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSubTabChanged(2)
    }
}
