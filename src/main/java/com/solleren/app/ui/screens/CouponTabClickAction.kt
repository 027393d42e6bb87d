/*
 * Click handler that sets its own tab index as the selected tab in the shared state.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableIntState

private class CouponTabClickAction(
    private val index: Int,
    private val selectedTab: MutableIntState
) : () -> Unit {
    override fun invoke() {
        selectedTab.intValue = index
    }
}
