package com.solleren.app.ui.play

/**
 * Accepts an Int and ignores it; no state changes.
 */
val ignoreInt = { value: Int ->
}
