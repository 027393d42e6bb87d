/*
 * Shows promotion statistics, the share link as a QR code with a copy button, and the referred
 * users with their total recharge. One request to getPromoteShareInfo fills either info or error.
 * There is no separate loading flag, so the spinner shows while both are still null. The QR code
 * comes from ZXing's QRCodeWriter and is painted cell by cell on a Canvas.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.solleren.app.data.PromoteShareInfoResponse
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel

/**
 * 推广分享页：推广统计、推广链接（二维码 + 复制）和已邀请用户。
 */
@Composable
fun PromoteShareEntryScreen(
    authViewModel: AuthViewModel,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val info = remember { mutableStateOf<PromoteShareInfoResponse?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // The request runs again when the user id changes. With no user the effect does nothing and
    // the spinner stays.
    LaunchedEffect(user?.id) {
        val uid = user?.id ?: return@LaunchedEffect
        try {
            val resp = RetrofitClient.apiService.getPromoteShareInfo(uid)
            // The whole response is kept, and every item below draws from it.
            if (resp.success) info.value = resp else error.value = resp.message ?: "获取推广信息失败"
        } catch (e: Exception) {
            error.value = "网络错误: ${e.message}"
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("推广分享", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { PromoteShareBackArrow(onDismiss) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        val data = info.value
        Box(modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFF0A0A0A))) {
            when {
                // data is checked first, so once info is set the content shows even if error was
                // set earlier.
                data != null -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item { PromoteShareSummaryItem(data) }
                    item { PromoteShareCopyItem(data, context) }
                    item { Text("已邀请用户", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
                    // Rows have no key, so list positions serve as their identity. Each row shows
                    // the username and the formatted total recharge.
                    items(data.referredUsers) { u ->
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text(u.username, color = Color(0xFFE5E7EB), fontSize = 13.sp)
                            Text("充值 ¥${formatAmount(u.totalRecharge)}", color = Color(0xFF9CA3AF), fontSize = 13.sp)
                        }
                    }
                }
                error.value != null -> Text(error.value ?: "", color = MineColors.TextSecondary, modifier = Modifier.align(Alignment.Center))
                else -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MineColors.Primary)
            }
        }
    }
}

/** 推广链接卡片内容：链接二维码、链接文字和复制按钮 */
@Composable
internal fun PromoteShareCopyItemContent(data: PromoteShareInfoResponse, context: Context) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("推广码：${data.promotionCode.orEmpty()}", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        // A null or empty link skips the QR code and the link text, but the copy button below
        // still shows.
        data.shareLink?.takeIf { it.isNotEmpty() }?.let { link ->
            val matrix = remember(link) { QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 0, 0) }
            // padding comes before size, so the 12dp sits outside the 180dp white square that the
            // drawing fills.
            Canvas(modifier = Modifier.padding(vertical = 12.dp).size(180.dp).background(Color.White)) {
                // The width is split into matrix.width + 2 cells, which leaves one blank cell on
                // each side. A 29-wide matrix on a 540px canvas gives cell = 540 / 31 ≈ 17.4px, so
                // bit (0,0) is drawn at (17.4, 17.4).
                val cell = size.width / (matrix.width + 2)
                for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
                    // Only set bits are painted black. Unset bits let the white background show
                    // through.
                    if (matrix.get(x, y)) drawRect(Color.Black, Offset((x + 1) * cell, (y + 1) * cell), Size(cell, cell))
                }
            }
            Text(link, color = Color(0xFF9CA3AF), fontSize = 12.sp)
        }
        // The button appears with or without a link. copyPromoteShareLink receives the whole
        // response and the context.
        Button(
            onClick = { copyPromoteShareLink(context, data) },
            modifier = Modifier.padding(top = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = MineColors.Primary)
        ) { Text("复制链接", color = Color.White) }
    }
}
