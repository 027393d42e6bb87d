package com.solleren.app.ui.play

/**
 * Action handler that does nothing when called.
 */
val onAction = {}
