package com.solleren.app.ui.common

import kotlin.jvm.internal.Lambda

internal class CouponPopupDialogDisableChange(
    private val onDisableTodayChange: (Boolean) -> Unit
) : Lambda<Unit>(1), (Boolean) -> Unit {
    /**
     * Forwards the checked value as given, without negating it.
     */
    override fun invoke(checked: Boolean) = onDisableTodayChange(checked)
}
