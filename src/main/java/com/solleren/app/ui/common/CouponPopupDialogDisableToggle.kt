package com.solleren.app.ui.common

import kotlin.jvm.internal.Lambda

internal class CouponPopupDialogDisableToggle(
    private val onDisableTodayChange: (Boolean) -> Unit,
    private val disableToday: Boolean
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Passes the opposite of the captured value, so each tap flips it.
     */
    override fun invoke() = onDisableTodayChange(!disableToday)
}
