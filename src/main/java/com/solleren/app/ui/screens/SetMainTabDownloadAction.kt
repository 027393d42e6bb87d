/*
 * A click callback that moves the shared main tab state to index 0 via setMainTab.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetMainTabDownloadAction(
    private val mainTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() = setMainTab(mainTab, 0)
}
