package com.solleren.app.ui.screens

/**
 * No-op callback for slots that require a () -> Unit.
 */
object EmptyCloudPlayAction1 : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing
    }
}
