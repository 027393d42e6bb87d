/*
 * A click callback that moves the shared main tab state to index 1 via setMainTab.
 */
package com.solleren.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SetMainTabCloudAction(
    private val mainTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() = setMainTab(mainTab, 1)
}
