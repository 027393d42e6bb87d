/*
 * Closes the announcement dialog by setting its shared visibility state to false when invoked.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState

private class DismissAnnouncementDialog(
    private val showAnnouncementDialogState: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAnnouncementDialogState.value = false
    }
}
