/*
 * Calls the callback with the opposite of the disableToday value fixed at construction.
 */
package com.solleren.app.ui.common

internal class CouponPopupDialogDisableToggle(
    private val onDisableTodayChange: (Boolean) -> Unit,
    private val disableToday: Boolean
) : () -> Unit {
    override fun invoke() = onDisableTodayChange(!disableToday)
}
