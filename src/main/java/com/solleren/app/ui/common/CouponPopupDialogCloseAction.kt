/*
 * Wraps a close callback as a function object that forwards every call.
 */
package com.solleren.app.ui.common

internal class CouponPopupDialogCloseAction(
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() = onClose()
}
