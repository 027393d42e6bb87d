/*
 * A file-private singleton callback whose invoke does nothing when called.
 */
package com.solleren.app.ui.mine

@Suppress("EmptyMethod")
private object EmptyAction3 : () -> Unit {
    override fun invoke() {}
}
