/*
 * Turns an announcement fetch result into dialog state; a failed Result is ignored, and a success
 * counts only with its success flag set and non-blank text, so "  " shows nothing.
 */
package com.solleren.app.ui.navigation

import androidx.compose.runtime.MutableState

import com.solleren.app.data.api.AnnouncementService
import com.solleren.app.data.api.AppAnnouncementResponse

fun handleAnnouncementResult(
    result: Result<AppAnnouncementResponse>,
    announcementContent: MutableState<String?>,
    showAnnouncementDialog: MutableState<Boolean>
) {
    result.onSuccess { response ->
        if (response.success && response.announcement.trim().isNotEmpty()) {
            // Set before showing; runStartupChecks reads it to skip later fetches.
            AnnouncementService.hasShownAnnouncement = true
            announcementContent.value = response.announcement.trim()
            showAnnouncementDialog.value = true
        }
    }
}
