package com.solleren.app.ui.common

import kotlin.jvm.internal.Lambda

internal class CouponPopupDialogCloseAction(
    private val onClose: () -> Unit
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Calls onClose unchanged; it takes no arguments and returns Unit.
     */
    override fun invoke() = onClose()
}
