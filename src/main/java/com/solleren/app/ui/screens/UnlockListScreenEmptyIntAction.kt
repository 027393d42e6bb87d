package com.solleren.app.ui.screens

// No-op default callback taking an index.
internal object UnlockListScreenEmptyIntAction : (Int) -> Unit {
    /**
     * The index is ignored; nothing happens for any value.
     */
    override fun invoke(index: Int) {
    }
}
