/*
 * Usable as an (Int) -> Unit callback: each call starts DownloadDetailActivity and passes the id
 * as the "downloadId" Intent extra.
 */
package com.solleren.app.ui.mine

import android.content.Context
import android.content.Intent
import com.solleren.app.ui.download.DownloadDetailActivity

internal class DownloadDetailOpener(private val context: Context) : (Int) -> Unit {
    override fun invoke(downloadId: Int) {
        context.startActivity(
            Intent(context, DownloadDetailActivity::class.java).apply {
                putExtra("downloadId", downloadId)
            }
        )
    }
}
