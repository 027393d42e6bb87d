package com.solleren.app.ui.play

/**
 * Dismiss handler that does nothing when called.
 */
val onDismiss = {}
