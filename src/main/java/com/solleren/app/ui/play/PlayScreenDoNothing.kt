package com.solleren.app.ui.play

/**
 * Callback that does nothing when called.
 */
val doNothing = {}
