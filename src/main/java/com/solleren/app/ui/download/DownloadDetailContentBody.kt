/*
 * Draws the body of a download detail page. When detail.canView holds, it shows the download
 * content and the extraction password in copyable rows, plus a validity badge for a logged-in user
 * on a paid item. Otherwise it shows a lock message and a tappable unlock surface that calls
 * onUnlock. Either way, related items of the same category come after, fetched once per category
 * and item id pair. The clipboard and context are only passed through to the row helpers.
 */
package com.solleren.app.ui.download

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import android.content.Intent
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.solleren.app.data.DownloadDetail
import com.solleren.app.data.DownloadItem
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient

@Composable
fun DownloadDetailContentBody(
    detail: DownloadDetail,
    user: User?,
    onUnlock: () -> Unit,
    clipboard: ClipboardManager,
    context: Context
) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // canView alone picks the branch, so a null user does not hide content that the detail
        // marks as viewable.
        if (detail.canView) {
            // An empty string skips its whole section, so no header is drawn over an empty box.
            if (detail.downloadContent.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("🔗 下载内容", color = Color(0xFFF163AC), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Surface(shape = RoundedCornerShape(10.dp), color = Color(0xFF2A2A2A)) {
                        // ContentRowContent returns a composable lambda, which is called at once
                        // so its rows draw inside the Surface.
                        ContentRowContent(detail, clipboard, context)()
                    }
                }
            }
            if (detail.password.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("🔑 提取密码", color = Color(0xFFF472B6), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    Surface(shape = RoundedCornerShape(10.dp), color = Color(0xFF2A2A2A)) {
                        PasswordRowContent(detail, clipboard, context)()
                    }
                }
            }
            // The badge needs all three conditions: a guest, a free item with price 0, or a paid
            // item with empty validityText (for example price 5) shows no badge.
            if (user != null && detail.price > 0 && detail.validityText.isNotEmpty()) {
                Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFF10B981).copy(alpha = 0.15f)) {
                    ValidityLabel(detail)
                }
            }
        } else {
            Text(
                text = if (user == null) "🔒 请先登录后访问该资源" else "🔒 解锁后查看内容",
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                color = Color(0xFF9CA3AF),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The whole surface takes the tap, and onUnlock decides what happens; only the label
            // differs between a guest and a logged-in user.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).clickable(onClick = onUnlock),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF163AC)
            ) {
                UnlockHint(user, detail)
            }
        }

        // Placed after the if/else, so related items appear whether the content is locked or not.
        RelatedDownloadsSection(detail.categoryId, detail.id)
    }
}

/** The validity text of a bought item, e.g. "有效期至 …". */
@Composable
private fun ValidityLabel(detail: DownloadDetail) {
    Text(
        text = "⏰ ${detail.validityText}",
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = Color(0xFF10B981),
        fontSize = 12.sp,
    )
}

/** The label of the unlock surface: login for a null user, else the coin price. */
@Composable
private fun UnlockHint(user: User?, detail: DownloadDetail) {
    Text(
        text = if (user == null) "登录后解锁" else "${detail.price} 金币解锁",
        modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
        color = Color.White,
        fontSize = 15.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
}

/** Other items of the same category, without this one; a tap opens their detail page. */
@Composable
private fun RelatedDownloadsSection(categoryId: Int, excludeId: Int) {
    val context = androidx.compose.ui.platform.LocalContext.current
    // Keyed on both ids, so the list goes back to empty when either one changes and items from the
    // previous page are not shown.
    val related = remember(categoryId, excludeId) { mutableStateOf<List<DownloadItem>>(emptyList()) }
    // It uses the same keys as remember, so a key change cancels the old request and starts a new
    // one.
    LaunchedEffect(categoryId, excludeId) {
        try {
            val response = RetrofitClient.apiService.getRelatedDownloads(categoryId, excludeId)
            // An unsuccessful response leaves the list empty. An exception is printed and
            // swallowed, which keeps the section hidden.
            if (response.success) related.value = response.downloads
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // While loading, or when nothing came back, the return skips the header too.
    if (related.value.isEmpty()) return
    Text("相关推荐", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    // Groups the items three per row: for example, 7 items give rows of 3, 3 and 1. Each
    // DownloadRow gets every row plus its own index.
    val rows = related.value.chunked(3)
    for (index in rows.indices) {
        // A tap opens DownloadDetailActivity with the tapped id in the "downloadId" extra, using
        // the context captured during composition.
        DownloadRow(rowItems = rows, onDownloadClick = { id ->
            context.startActivity(Intent(context, DownloadDetailActivity::class.java).putExtra("downloadId", id))
        }, index = index)
    }
}
