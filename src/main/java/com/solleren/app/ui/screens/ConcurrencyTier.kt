/*
 * Holds a concurrency limit together with its display label and an SVIP flag.
 */
package com.solleren.app.ui.screens

data class ConcurrencyTier(val max: Int, val label: String, val isSvip: Boolean)
