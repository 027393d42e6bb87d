/*
 * A private singleton no-argument action that does nothing when invoked.
 */
package com.solleren.app.ui.mine

private object PaymentDialogNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
