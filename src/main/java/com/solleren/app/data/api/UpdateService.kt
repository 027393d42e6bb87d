/*
 * Adapts UpdateManager to a Result-based API. The check wraps UpdateManager's reply in
 * AppVersionInfo, and the download is passed straight through.
 */
package com.solleren.app.data.api

import android.content.Context
import com.solleren.app.update.UpdateManager

/**
 * The other version's name for the update work: it hands every call on to UpdateManager.
 */
object UpdateService {

    suspend fun checkUpdate(context: Context): Result<AppVersionInfo> {
        // A null reply from UpdateManager is the only failure here. Missing fields become 0 or
        // empty strings, so a null versionName yields "".
        val response = UpdateManager.checkUpdate(context)
            ?: return Result.failure(Exception("检查更新失败"))
        return Result.success(
            AppVersionInfo(
                hasUpdate = response.hasUpdate,
                versionCode = response.versionCode ?: 0,
                versionName = response.versionName ?: "",
                downloadUrl = response.downloadUrl ?: "",
                updateContent = response.updateContent ?: "",
                forceUpdate = response.forceUpdate
            )
        )
    }

    fun downloadAndInstall(
        context: Context,
        downloadUrl: String,
        versionName: String,
        onProgress: (Int, String) -> Unit,
        onComplete: () -> Unit,
        onError: (String) -> Unit
    ) {
        // The progress, completion and error callbacks reach UpdateManager unchanged.
        UpdateManager.downloadWithProgress(context, downloadUrl, versionName, onProgress, onComplete, onError)
    }
}
