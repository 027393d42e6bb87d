/*
 * Click callback that simply forwards to the supplied pause/resume-all toggle handler.
 */
package com.solleren.app.ui.screens

internal class TogglePauseResumeAllClick(
    private val onTogglePauseResumeAll: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onTogglePauseResumeAll()
    }
}
