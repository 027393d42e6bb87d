/*
 * Puts the share link from a PromoteShareInfoResponse on the system clipboard as plain text, then
 * shows a short toast confirming the copy.
 */
package com.solleren.app.ui.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

import com.solleren.app.data.PromoteShareInfoResponse

internal fun copyPromoteShareLink(context: Context, data: PromoteShareInfoResponse) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // Replaces whatever primary clip was there before.
    clipboard.setPrimaryClip(ClipData.newPlainText("推广链接", data.shareLink))
    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show()
}
