/*
 * Runs the concurrency selection through selectConcurrency when the option is enabled, passing
 * along the stored scope, states, context, download manager and value; when disabled, invoking it
 * does nothing.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import com.solleren.app.services.DownloadManager
import kotlinx.coroutines.CoroutineScope

internal class ConcurrencyOptionAction(
    private val enabled: Boolean,
    private val value: Int,
    private val scope: CoroutineScope,
    private val allowed: MutableIntState,
    private val context: Context,
    private val downloadManager: DownloadManager,
    private val selected: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (enabled) selectConcurrency(scope, allowed, context, downloadManager, selected, value)
    }
}
