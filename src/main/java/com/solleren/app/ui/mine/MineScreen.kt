/*
 * Renders the account page as one vertically scrolling column: a profile card, a set of
 * promotional image cards and a four-column grid of shortcuts. Profile data comes only from
 * authViewModel.currentUser. The screen collects it as state and asks the view model to reload it
 * each time the host lifecycle resumes, so recompositions follow the latest user. All navigation
 * goes back to the caller through the lambda parameters. The screen itself keeps only the scroll
 * position, whether the settings menu is open, and an updated-state holder for the user. ImageCard
 * and GridFunctionItem are the reusable pieces for the promo area and the grid.
 */
package com.solleren.app.ui.mine

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.R
import com.solleren.app.ui.auth.AuthViewModel

/**
 * Every navigation parameter defaults to a no-op, so leaving one out makes any element wired to it
 * do nothing when tapped. A null user is treated as logged out: the avatar falls back to "U", the
 * name and membership row are skipped, the balance shows 0 and the settings menu leaves out the
 * email-binding entry.
 */
@Composable
fun MineScreen(
    authViewModel: AuthViewModel,
    onLogout: () -> Unit = {},
    onNavigateToTickets: () -> Unit = {},
    onNavigateToVideoFavorites: () -> Unit = {},
    onNavigateToDownloadFavorites: () -> Unit = {},
    onNavigateToDownloadRecords: () -> Unit = {},
    onNavigateToRechargeHistory: () -> Unit = {},
    onNavigateToCoinRecords: () -> Unit = {},
    onNavigateToUnlockRecords: () -> Unit = {},
    onNavigateToPlayRecords: () -> Unit = {},
    onNavigateToWallets: () -> Unit = {},
    onNavigateToWithdraw: () -> Unit = {},
    onNavigateToRecommendApps: () -> Unit = {},
    onNavigateToVipRecharge: () -> Unit = {},
    onNavigateToCoinRecharge: () -> Unit = {},
    onNavigateToPromoteShare: () -> Unit = {},
    onNavigateToPromoteRecords: () -> Unit = {},
    onNavigateToHelpCenter: () -> Unit = {},
    onNavigateToActivityCenter: () -> Unit = {},
    onNavigateToBindEmail: () -> Unit = {},
    onNavigateToCheckin: () -> Unit = {}
) {
    // This starts as null until the flow emits, so everything below must cope with a missing user
    // on the first frame.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    // It is remembered so the scroll offset survives the recompositions caused by user updates.
    val scrollState = rememberScrollState()

    // State for right popup menu
    val showMenu = remember { mutableStateOf(false) }

    // Refresh user data whenever the screen is resumed
    val lifecycleOwner = androidx.compose.ui.platform.LocalLifecycleOwner.current
    // It is keyed on lifecycleOwner so that, if the owner changes, the old observer is removed and
    // a new one is attached to the new lifecycle.
    androidx.compose.runtime.DisposableEffect(lifecycleOwner) {
        val observer = androidx.lifecycle.LifecycleEventObserver { _, event ->
            if (event == androidx.lifecycle.Lifecycle.Event.ON_RESUME) {
                // A newly added observer is brought up to the lifecycle's current state. So when
                // the screen first appears in a host that is already resumed, this fires once as
                // well, giving an initial refresh as well as one on every return to the
                // foreground.
                authViewModel.refreshUser()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer when the composable leaves composition stops the lifecycle
            // from holding a reference to this screen and its view model after it is gone.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Debug: Log user data
    LaunchedEffect(user) {
        // This re-runs each time the collected user changes, including the initial null, so every
        // emission is logged; the per-field lines appear only once a user is present.
        Log.d("MineScreen", "当前用户数据: $user")
        user?.let {
            Log.d("MineScreen", "  - 余额: ${it.balance}")
            Log.d("MineScreen", "  - 会员等级ID: ${it.memberLevel}")
            Log.d("MineScreen", "  - 会员组名称: ${it.memberGroupName}")
            Log.d("MineScreen", "  - 到期时间: ${it.memberExpiresAt}")
        }
    }

    // The context is captured here, outside the menu lambda, and passed on to
    // SettingsDropdownContent.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MineColors.Background)
            .verticalScroll(scrollState)
    ) {
        // ========== User Info Card ==========
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = MineColors.Surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            // The row is laid out as the avatar, then a weighted text column that takes the
            // remaining width, then the settings button at the end.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Avatar
                Box(
                    modifier = Modifier
                        .size(50.dp)
                        .clip(CircleShape)
                        .background(MineColors.SurfaceLight),
                    contentAlignment = Alignment.Center,
                ) {
                    // Shows the first character of the username in upper case, so "alice" gives
                    // "A". With no user it shows "U", but an empty username gives an empty string
                    // rather than the fallback.
                    val initial = user?.username?.take(1)?.uppercase() ?: "U"
                    Text(
                        text = initial,
                        color = Color(0xFFE0E0E0),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(modifier = Modifier.width(16.dp))

                // weight(1f) lets this column take all the width not used by the 50dp avatar, the
                // 16dp gap and the icon button.
                Column(modifier = Modifier.weight(1f)) {
                    // The name, badge and expiry row exist only for a logged-in user; the balance
                    // row below is shown either way.
                    user?.let { u ->
                        // Calculate expiry status
                        var isExpired = false
                        // This stays empty when there is no expiry, when parsing fails or when the
                        // membership has lapsed, and the label is hidden in all those cases.
                        var expiryText = ""
                        val expiresAtStr = u.memberExpiresAt
                        // With no expiry string the member counts as not expired, so the badge
                        // shows memberGroupName as it is.
                        if (!expiresAtStr.isNullOrEmpty()) {
                            try {
                                // This matches ISO-style timestamps with milliseconds and a
                                // literal trailing Z. Because the Z is matched as text and not as
                                // a zone, the formatter's zone is set to UTC so the value is read
                                // as UTC.
                                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.getDefault())
                                sdf.timeZone = java.util.TimeZone.getTimeZone("UTC")
                                // Fall back to the plain date-time format when the ISO form does not parse
                                val expiresDate = (try { sdf.parse(expiresAtStr)?.time } catch (e: java.text.ParseException) { null }) ?: run {
                                    // The fallback has no zone set, so "yyyy-MM-dd HH:mm:ss"
                                    // values are read in the device's default time zone. If this
                                    // parse fails too, its ParseException reaches the outer catch,
                                    // and the badge behaves as if there were no expiry.
                                    val sdf2 = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
                                    sdf2.parse(expiresAtStr)?.time
                                }

                                // parse can return null; in that case nothing is marked and the
                                // membership is shown as active with no countdown.
                                if (expiresDate != null) {
                                    // Milliseconds remaining; zero or negative means the expiry
                                    // time has passed.
                                    val diff = expiresDate - System.currentTimeMillis()
                                    if (diff > 0) {
                                        // Whole minutes, truncated. For example, a diff of
                                        // 90,061,000 ms gives 1501 minutes, which splits into 1
                                        // day, 1 hour and 1 minute.
                                        val totalMinutes = diff / (60 * 1000)
                                        val days = totalMinutes / (24 * 60)
                                        val hours = (totalMinutes % (24 * 60)) / 60
                                        val minutes = totalMinutes % 60
                                        // Only the largest non-zero unit is shown. 1501 minutes
                                        // gives "1天后到期", and 90 minutes gives the hour form with
                                        // 1. A diff under 60,000 ms has zero whole minutes and
                                        // falls to the else branch.
                                        expiryText = when {
                                            days > 0 -> "${days}天后到期"
                                            hours > 0 -> "${hours}小时后到期"
                                            minutes > 0 -> "${minutes}分钟后到期"
                                            else -> "即将到期"
                                        }
                                    } else {
                                        // An expired membership forces the plain "普通用户" badge in
                                        // grey and hides the countdown below.
                                        isExpired = true
                                        expiryText = ""
                                    }
                                }
                            } catch (e: Exception) {}
                        }

                        Row(
                            modifier = Modifier.padding(bottom = 4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = u.username,
                                color = MineColors.TextPrimary,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                            // The badge text is memberGroupName, or "普通用户" when that is null or
                            // the membership has expired.
                            Spacer(modifier = Modifier.width(8.dp))
                            // If expired, force "普通用户" label
                            val levelText = if (isExpired) "普通用户" else (u.memberGroupName ?: "普通用户")
                            // While the membership is active, the colour depends only on
                            // memberLevel: 1 is red, 2 is orange and any other value is grey. An
                            // expired member is grey whatever the level.
                            val levelColor = if (isExpired) Color(0xFF9E9E9E) else when (u.memberLevel) {
                                1 -> Color(0xFFEF4444)  // red
                                2 -> Color(0xFFF97316)  // orange
                                else -> Color(0xFF9E9E9E)  // gray
                            }
                            Surface(
                                shape = RoundedCornerShape(4.dp),
                                color = levelColor,
                            ) {
                                Text(
                                    text = levelText,
                                    color = Color.White,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 1.dp),
                                )
                            }
                            // Only show expiry text for valid VIP
                            if (!isExpired && expiryText.isNotEmpty()) {
                                // This is reached only for an active membership whose expiry
                                // parsed to a future time, since expiryText is set nowhere else.
                                Spacer(modifier = Modifier.width(8.dp))
                                Text(
                                    text = expiryText,
                                    color = MineColors.TextSecondary,
                                    fontSize = 11.sp,
                                )
                            }
                        }
                    }
                    // This row is shown even with no user, with a zero balance, so the check-in
                    // chip can be reached whether or not anyone is logged in.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Shows 0 when there is no user or the balance is null.
                        Text(
                            text = "余额: ${user?.balance?.toInt() ?: 0}",
                            color = MineColors.TextSecondary,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Spacer(modifier = Modifier.width(10.dp))
                        // Clipping to a 999dp corner radius before clickable turns the chip into a
                        // pill and keeps the touch ripple inside that shape.
                        Surface(
                            modifier = Modifier
                                .clip(RoundedCornerShape(999.dp))
                                .clickable { onNavigateToCheckin() },
                            color = Color(0x1AF163AC)
                        ) {
                            Row(
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 3.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    text = "签到",
                                    color = Color(0xFFFACB6C),
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        }
                    }
                }

                // The Box anchors the DropdownMenu to the settings button, so the menu opens
                // beside it.
                Box(contentAlignment = Alignment.TopStart) {
                    // This only opens the menu; onDismissRequest and the menu items close it
                    // again.
                    IconButton(onClick = { showMenu.value = true }) {
                        Icon(
                            imageVector = Icons.Default.Settings,
                            contentDescription = "设置",
                            modifier = Modifier.size(24.dp),
                            tint = MineColors.TextSecondary,
                        )
                    }
                    // Overrides the surface colour for this subtree only, so the dropdown
                    // container uses MineColors.Surface instead of the app theme's surface.
                    MaterialTheme(
                        colorScheme = MaterialTheme.colorScheme.copy(surface = MineColors.Surface)
                    ) {
                        DropdownMenu(
                            expanded = showMenu.value,
                            onDismissRequest = { showMenu.value = false },
                            modifier = Modifier.background(MineColors.Surface),
                        ) {
                            val isLoggedIn = user != null
                            // A missing user and a null isEmailVerified both count as unbound.
                            val isBound = user?.isEmailVerified ?: false

                            // With no user there is no binding entry, only what
                            // SettingsDropdownContent adds.
                            if (isLoggedIn) {
                                if (isBound) {
                                    // This entry only informs: tapping it just closes the menu.
                                    DropdownMenuItem(
                                        text = { Text("账号已绑定", color = Color(0xFF43E97B), fontSize = 14.sp, fontWeight = FontWeight.Bold) },
                                        onClick = { showMenu.value = false },
                                        leadingIcon = { Icon(Icons.Default.CheckCircle, null, Modifier.size(18.dp), tint = Color(0xFF43E97B)) },
                                    )
                                } else {
                                    // The menu is closed before navigating, so it is not left open
                                    // when the user comes back.
                                    DropdownMenuItem(
                                        text = { Text("绑定邮箱保护账号", color = Color.Red, fontSize = 14.sp, fontWeight = FontWeight.Bold) },
                                        onClick = {
                                            showMenu.value = false
                                            onNavigateToBindEmail()
                                        },
                                        leadingIcon = { Icon(Icons.Default.Warning, null, Modifier.size(18.dp), tint = Color.Red) },
                                    )
                                }
                            }
                            // SettingsDropdownContent returns a function that is called at once
                            // with the menu's column scope, so its items come after the binding
                            // entry. rememberUpdatedState passes it a State that is updated to the
                            // current user on each recomposition.
                            SettingsDropdownContent(showMenu, onNavigateToBindEmail, rememberUpdatedState(user), context, authViewModel, onLogout)(this)
                        }
                    }
                }
            }
        }

        // ========== Promo Cards ==========
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // 1. Big Banner Card (Upgrade)
            ImageCard(
                imageRes = R.drawable.upgrade,
                modifier = Modifier.fillMaxWidth().height(100.dp),
                onClick = onNavigateToVipRecharge
            )

            // 2. Change card on the left, Friend and Agent stacked on the right
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // 转账充值 卡片 (左侧，竖向长方形)
                ImageCard(
                    imageRes = R.drawable.change,
                    modifier = Modifier.weight(1f).height(74.dp + 74.dp + 12.dp), // 高度对应上下两个卡片加起来的高度
                    onClick = onNavigateToCoinRecharge
                )

                // 右侧分列：好友推广 和 代理中心 (上上下下)
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // If this 74dp height or the 12dp spacing changes, the left card's 74 + 74 +
                    // 12 dp height must change with it, or the two columns stop lining up.
                    ImageCard(
                        imageRes = R.drawable.friend,
                        modifier = Modifier.fillMaxWidth().height(74.dp),
                        onClick = onNavigateToPromoteShare
                    )
                    ImageCard(
                        imageRes = R.drawable.agent,
                        modifier = Modifier.fillMaxWidth().height(74.dp),
                        onClick = onNavigateToPromoteRecords
                    )
                }
            }
        }

        // ========== Common Functions Card ==========
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = MineColors.Surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Text(
                    text = "常用功能",
                    color = MineColors.TextSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(bottom = 12.dp),
                )

                // The list order is the on-screen order, filled row by row from left to right. The
                // titles are also the keys the click handler matches on, so a renamed title must
                // be renamed in the when below too, or its tile does nothing.
                val items = listOf(
                    GridFunction(R.drawable.ic_mine_activity, "活动中心"),
                    GridFunction(R.drawable.ic_mine_service, "联系客服"),
                    GridFunction(R.drawable.ic_mine_favorites, "我的收藏"),
                    GridFunction(R.drawable.ic_mine_downloads, "下载记录"),

                    GridFunction(R.drawable.ic_mine_transactions, "交易记录"),
                    GridFunction(R.drawable.ic_forum, "解锁记录"),
                    GridFunction(R.drawable.ic_mine_play_records, "播放记录"),
                    GridFunction(R.drawable.ic_mine_wallet_info, "收款资料"),

                    GridFunction(R.drawable.ic_mine_withdraw, "我要提现"),
                    GridFunction(R.drawable.ic_mine_recommend_apps, "推荐应用"),
                    GridFunction(R.drawable.ic_mine_help, "帮助中心"),
                )

                // Static 4-column grid
                val columns = 4
                // Ceiling division: 11 items in 4 columns gives (11 + 3) / 4 = 3 rows, and the
                // last row holds three tiles.
                val rows = (items.size + columns - 1) / columns
                for (row in 0 until rows) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top
                    ) {
                        for (col in 0 until columns) {
                            // The index runs row by row; for example, row 2, column 1 gives 9.
                            val index = row * columns + col
                            if (index < items.size) {
                                val item = items[index]
                                // GridFunctionItem and the Spacer both take weight(1f), so each
                                // cell is a quarter of the row width.
                                GridFunctionItem(
                                    iconRes = item.iconRes,
                                    title = item.title,
                                    modifier = Modifier.weight(1f),
                                    onClick = {
                                    when (item.title) {
                                        "活动中心" -> onNavigateToActivityCenter()
                                        "联系客服" -> onNavigateToTickets()
                                        "我的收藏" -> onNavigateToVideoFavorites()
                                        "下载记录" -> onNavigateToDownloadRecords()

                                        "交易记录" -> onNavigateToCoinRecords()
                                        "解锁记录" -> onNavigateToUnlockRecords()
                                        "播放记录" -> onNavigateToPlayRecords()
                                        "收款资料" -> onNavigateToWallets()

                                        "我要提现" -> onNavigateToWithdraw()
                                        "推荐应用" -> onNavigateToRecommendApps()
                                        "帮助中心" -> onNavigateToHelpCenter()
                                        else -> { /* 未实现功能暂不响应 */ }
                                    }
                                })
                            } else {
                                // Fills the empty slot in the last row, such as index 11 when
                                // there are 11 items. This keeps the remaining tiles the same
                                // width and in the same columns as the rows above, instead of
                                // stretching.
                                Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
    }
}



// 带图片的可点击卡片
@Composable
fun ImageCard(
    imageRes: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // clickable is added after the caller's modifier, so the tap area matches the size the caller
    // sets. The image has a null content description and is cropped to fill that area.
    Card(
        modifier = modifier.clickable { onClick() },
        shape = RoundedCornerShape(8.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // Crop scales the image to cover the card completely and trims the edges when the aspect
        // ratios differ, as with the tall left card next to the shorter ones.
        Image(
            painter = painterResource(imageRes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = androidx.compose.ui.layout.ContentScale.Crop
        )
    }
}



/**
 * Draws one grid tile: an icon above a single-line title, both in fixed light greys, with the
 * whole padded column as the tap target. The caller's modifier, such as the row weight, is applied
 * first, and clickable comes before padding, so the 8dp padding is part of the touch area.
 */
@Composable
fun GridFunctionItem(
    iconRes: Int,
    title: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    Column(
        modifier = modifier
            .clickable { onClick() }
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // No content description is given; the title text below carries the meaning.
        Icon(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(0xFFE5E7EB),
        )
        Spacer(modifier = Modifier.height(4.dp))
        // maxLines = 1 keeps the tiles in a row the same height. A title too long for a quarter of
        // the row is cut off rather than wrapped.
        Text(
            text = title,
            color = Color(0xFFB0B0B0),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 1,
        )
    }
}
