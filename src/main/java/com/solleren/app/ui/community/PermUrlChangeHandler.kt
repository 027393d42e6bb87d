/*
 * Text-change callback that stores each typed value unchanged as the permission URL.
 */
package com.solleren.app.ui.community

import androidx.compose.runtime.MutableState

internal class PermUrlChangeHandler(private val permUrl: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        setPermUrl(permUrl, value)
    }
}
