package com.solleren.app.ui.screens

// No-op default callback.
internal object UnlockListScreenEmptyAction : () -> Unit {
    override fun invoke() {
    }
}
