/*
 * Wraps the disable-today callback as a (Boolean) -> Unit forwarding the checked value unchanged.
 */
package com.solleren.app.ui.common

internal class CouponPopupDialogDisableChange(
    private val onDisableTodayChange: (Boolean) -> Unit
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onDisableTodayChange(checked)
}
