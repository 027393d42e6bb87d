/*
 * Clears the cache, refreshes the displayed size string and closes the confirmation dialog, in
 * that order.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solleren.app.utils.CacheManager

class ClearCacheAction(
    private val context: Context,
    private val cacheSize: MutableState<String>,
    private val showClearCacheDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        CacheManager.clearCache(context)
        // Read again after clearing, so the size shown is what remains instead of an assumed empty
        // value.
        cacheSize.value = CacheManager.getCacheSize(context)
        showClearCacheDialog.value = false
    }
}
