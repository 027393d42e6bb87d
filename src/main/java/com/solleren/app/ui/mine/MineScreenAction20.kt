/*
 * Stateless singleton click handler whose invoke returns at once without effects.
 */
package com.solleren.app.ui.mine

internal object MineScreenAction20 : () -> Unit {
    override fun invoke() {}
}
