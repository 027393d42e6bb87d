/*
 * A private no-argument action that only calls the given onDismiss callback.
 */
package com.solleren.app.ui.mine

private class PaymentDialogDismissAction(private val onDismiss: () -> Unit) : () -> Unit {
    override fun invoke() = onDismiss()
}
