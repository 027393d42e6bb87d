/*
 * Click handler that only forwards each click to the onNavigateToCheckin callback.
 */
package com.solleren.app.ui.mine

internal class CheckinMenuAction(
    private val onNavigateToCheckin: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToCheckin()
    }
}
