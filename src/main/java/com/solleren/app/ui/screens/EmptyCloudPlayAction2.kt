package com.solleren.app.ui.screens

/**
 * No-op callback, separate from EmptyCloudPlayAction1, for another () -> Unit slot.
 */
object EmptyCloudPlayAction2 : () -> Unit {
    override fun invoke() {
        // Intentionally does nothing
    }
}
