/*
 * Runs two startup prompts in order, first an update check, then an announcement fetch, applying
 * each result to Compose state on Dispatchers.Main. A found update ends the sequence, so at most
 * one dialog opens from this call, and the announcement is skipped once
 * AnnouncementService.hasShownAnnouncement is true. Exceptions from either step are caught and
 * dropped.
 */
package com.solleren.app.ui.navigation

import android.content.Context

import androidx.compose.runtime.MutableState

import com.solleren.app.data.api.AnnouncementService
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.data.api.UpdateService

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun runStartupChecks(
    context: Context,
    startupUpdateInfo: MutableState<AppVersionInfo?>,
    showStartupUpdateDialog: MutableState<Boolean>,
    announcementContent: MutableState<String?>,
    showAnnouncementDialog: MutableState<Boolean>
) {
    // Box the update handler writes into; it starts false, so a thrown check still falls through
    // to the announcement.
    val hasUpdate = Ref.BooleanRef()
    try {
        val updateResult = UpdateService.checkUpdate(context)
        // withContext suspends until the handler finishes, so hasUpdate is final before the check
        // below.
        withContext(Dispatchers.Main) {
            handleStartupUpdateResult(updateResult, hasUpdate, startupUpdateInfo, showStartupUpdateDialog)
        }
    } catch (e: Exception) {
    }

    // An update dialog takes precedence over the announcement
    if (hasUpdate.element) {
        return
    }

    if (AnnouncementService.hasShownAnnouncement) {
        return
    }

    try {
        val announcementResult = AnnouncementService.getAppAnnouncement()
        withContext(Dispatchers.Main) {
            handleAnnouncementResult(announcementResult, announcementContent, showAnnouncementDialog)
        }
    } catch (e: Exception) {
    }
}
