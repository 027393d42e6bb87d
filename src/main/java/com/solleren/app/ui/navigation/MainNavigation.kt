/*
 * Switches between the app's screens using plain Compose state flags rather than one navigation
 * graph. MainNavigation holds one boolean per secondary page, plus the arguments those pages need.
 * Full-screen pages replace the tabbed scaffold through a `when` that checks them in priority
 * order. Search, video detail, the players, the coupon center and login are drawn as overlays
 * above the scaffold. Callbacks passed into each screen set these flags, and one BackHandler
 * clears them one layer per back press. Only the sync tab uses a NavHost, and BottomNavigationBar
 * with NavItem renders the four tabs that drive selectedIndex.
 */
package com.solleren.app.ui.navigation

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import coil.compose.AsyncImage
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.solleren.app.data.api.AppVersionInfo
import com.solleren.app.ui.components.AnnouncementDialog
import com.solleren.app.ui.components.UpdateCheckDialog
import com.solleren.app.ui.screens.CheckinScreen
import com.solleren.app.ui.screens.CloudPlayScreen
import com.solleren.app.ui.screens.CloudScreen
import com.solleren.app.ui.screens.CoinRechargeScreen
import com.solleren.app.ui.screens.CouponCenterScreen
import com.solleren.app.ui.screens.LoginScreen
import com.solleren.app.ui.screens.MembershipScreen
import com.solleren.app.ui.screens.MineScreen
import com.solleren.app.ui.screens.OfflinePlayScreen
import com.solleren.app.ui.screens.OfflineSyncScreen
import com.solleren.app.ui.screens.SearchScreen
import com.solleren.app.ui.screens.SettingsScreen
import com.solleren.app.ui.screens.VideoDetailScreen
import com.solleren.app.ui.screens.VideosScreen
import com.solleren.app.ui.screens.ticket.TicketListScreen
import com.solleren.app.ui.screens.transaction.CoinRecordsScreen
import com.solleren.app.ui.screens.transaction.RechargeHistoryScreen
import com.solleren.app.ui.theme.LocalIsDarkTheme
import com.solleren.app.ui.theme.gray
import com.solleren.app.ui.theme.primary
import com.solleren.app.viewmodel.ThemeViewModel
import com.solleren.app.viewmodel.UserViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Root composable that owns all navigation state, with the shared UserViewModel as the source of
 * login status, user and token for every screen. A page is visible exactly while its flag is true,
 * so opening a page means setting its flag and any argument fields before it composes. Closing a
 * page means clearing the flag again.
 */
@Composable
fun MainNavigation(
    themeViewModel: ThemeViewModel
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Index of the bottom tab, from 0 to 3. It uses rememberSaveable, so it survives configuration
    // changes, while the page flags below use plain remember and reset when the activity is
    // recreated.
    var selectedIndex by rememberSaveable { mutableIntStateOf(0) }
    var showLoginScreen by remember { mutableStateOf(false) }
    var loginReturnRoute by remember { mutableStateOf<String?>(null) } // 跳转登录前的来源路由
    var showSettingsScreen by remember { mutableStateOf(false) }
    var showTicketListScreen by remember { mutableStateOf(false) }
    var showRechargeHistoryScreen by remember { mutableStateOf(false) }
    var showCoinRecordsScreen by remember { mutableStateOf(false) }
    var showMembershipScreen by remember { mutableStateOf(false) }
    // Membership tab to open, either "high" or "low". It starts as "high" and is only changed by
    // the onBuyMember callback of the video detail page.
    var membershipInitialType by remember { mutableStateOf("high") }
    var membershipPreselectedCouponId by remember { mutableStateOf<Int?>(null) }  // 进入会员中心时预选的折扣券
    // A non-null value also means the coupon center was opened from the membership center. Back
    // and selection handlers use that to decide whether to reopen the membership center.
    var membershipSelectedPackageId by remember { mutableStateOf<Int?>(null) }  // 从会员中心进入折扣券中心时选中的充值套餐ID
    var showCoinRechargeScreen by remember { mutableStateOf(false) }
    var showSearchScreen by remember { mutableStateOf(false) }
    // Search area handed to SearchScreen. It defaults to "low_member" and is replaced by whatever
    // area VideosScreen reports when search opens.
    var searchArea by remember { mutableStateOf("low_member") }
    var showVideoDetailScreen by remember { mutableStateOf(false) }
    // Video id for the detail overlay. It stays 0 until a video is picked, and it is reused across
    // openings, so it must be set before showVideoDetailScreen becomes true.
    var selectedVideoId by remember { mutableStateOf(0) }
    var showCloudPlayScreen by remember { mutableStateOf(false) }
    var cloudVideoId by remember { mutableStateOf(0) }
    var cloudVideoTitle by remember { mutableStateOf("") }
    var cloudVideoCover by remember { mutableStateOf<String?>(null) }
    // Passed to CloudPlayScreen. The only assignment in this composable sets it to false.
    var cloudIsHistory by remember { mutableStateOf(false) }
    var showCouponCenterScreen by remember { mutableStateOf(false) }
    var showCheckinScreen by remember { mutableStateOf(false) }
    var showOfflinePlayScreen by remember { mutableStateOf(false) }
    // Id given to the overlay OfflinePlayScreen. It is filled from the onNavigateToCloudVideo
    // callbacks of both offline player instances.
    var offlinePlayTaskId by remember { mutableStateOf(0) }
    var showAnnouncementDialog by remember { mutableStateOf(false) }
    var announcementContent by remember { mutableStateOf("") }
    // Filled by checkStartupUpdates through a callback. The update dialog below renders only when
    // this is non-null and its flag is true.
    var startupUpdateInfo by remember { mutableStateOf<AppVersionInfo?>(null) }
    var showStartupUpdateDialog by remember { mutableStateOf(false) }
    // Created at this level rather than inside the sync tab branch, so the same controller object
    // is kept across recompositions of the tab content.
    val navController = rememberNavController()
    // Tab, category and page of VideosScreen are hoisted here with rememberSaveable. The videos
    // branch leaves composition when another tab or a full-screen page is shown, and these values
    // let it come back where it was. Paging starts at 1.
    var videosSelectedTab by rememberSaveable { mutableIntStateOf(0) }
    var videosSelectedCategoryId by rememberSaveable { mutableIntStateOf(0) }
    var videosCurrentPage by rememberSaveable { mutableIntStateOf(1) }

    // 初始化 UserViewModel
    val userViewModel: UserViewModel =
        viewModel(factory = object : ViewModelProvider.Factory {
            // Called by viewModel() only when no UserViewModel exists yet in the current
            // ViewModelStore. Later recompositions get the stored instance, so this context is
            // captured once. The unchecked cast is sound because this factory only ever builds
            // UserViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return UserViewModel(context) as T
            }
        })

    // 初始化数据（并发：各请求独立 IO 协程，互不阻塞）
    LaunchedEffect(Unit) {
        // Runs inside LaunchedEffect(Unit), so it starts once when MainNavigation enters
        // composition. Each job gets its own IO coroutine, so initial data loading and the startup
        // check do not wait on each other.
        coroutineScope.launch(Dispatchers.IO) { loadInitialData() }
        coroutineScope.launch(Dispatchers.IO) {
            // The four lambdas are the only way the startup check's results reach this composable.
            // They carry the update info and its dialog flag, then the announcement text and its
            // dialog flag, in that parameter order.
            checkStartupUpdates(
                context,
                { startupUpdateInfo = it },
                { showStartupUpdateDialog = it },
                { announcementContent = it },
                { showAnnouncementDialog = it }
            )
        }
    }

    // 统一处理系统返回键：当二级页面显示时，返回键关闭二级页面而不是退出应用
    val backEnabled = showLoginScreen ||
        showSettingsScreen ||
        showTicketListScreen ||
        showRechargeHistoryScreen ||
        showCoinRecordsScreen ||
        showMembershipScreen ||
        showCoinRechargeScreen ||
        showSearchScreen ||
        showVideoDetailScreen ||
        showCloudPlayScreen ||
        showOfflinePlayScreen ||
        showCouponCenterScreen ||
        showCheckinScreen

    // Enabled only while some secondary page is open; otherwise back falls through to the default
    // handling. The `when` clears just the first true flag in this order, so one press closes one
    // layer. For example, search then video detail open: the first press closes detail, the next
    // closes search. The coupon center case reopens the membership center when it was entered from
    // there, like the screen's own onBack.
    BackHandler(enabled = backEnabled) {
        when {
            showLoginScreen -> showLoginScreen = false
            showSettingsScreen -> showSettingsScreen = false
            showTicketListScreen -> showTicketListScreen = false
            showRechargeHistoryScreen -> showRechargeHistoryScreen = false
            showCoinRecordsScreen -> showCoinRecordsScreen = false
            showMembershipScreen -> showMembershipScreen = false
            showCoinRechargeScreen -> showCoinRechargeScreen = false
            showCouponCenterScreen -> {
                showCouponCenterScreen = false
                if (membershipSelectedPackageId != null) {
                    membershipSelectedPackageId = null
                    showMembershipScreen = true
                }
            }
            showOfflinePlayScreen -> showOfflinePlayScreen = false
            showCloudPlayScreen -> showCloudPlayScreen = false
            showVideoDetailScreen -> showVideoDetailScreen = false
            showSearchScreen -> showSearchScreen = false
            showCheckinScreen -> showCheckinScreen = false
        }
    }

    when {
        // 设置页面
        showSettingsScreen -> {
            // Logging out goes through UserViewModel.logout() first and then hides settings, so
            // the tabs recompose against the logged-out state.
            SettingsScreen(
                is_logged_in = userViewModel.isLoggedIn,
                user_id = userViewModel.currentUser?.id,
                token = userViewModel.token,
                user_email = userViewModel.currentUser?.email,
                themeViewModel = themeViewModel,
                onBack = { showSettingsScreen = false },
                onLogout = {
                    // 退出登录逻辑
                    userViewModel.logout()
                    showSettingsScreen = false
                },
                onAboutClick = { }
            )
        }

        // Ticket 列表页面
        showTicketListScreen -> {
            // When no user is loaded, the id falls back to 0 and the token to an empty string,
            // because this screen takes non-null values. The same fallbacks are used by the two
            // record pages below.
            TicketListScreen(
                user_id = userViewModel.currentUser?.id ?: 0,
                token = userViewModel.token ?: "",
                onBack = { showTicketListScreen = false }
            )
        }

        // 充值记录页面
        showRechargeHistoryScreen -> {
            RechargeHistoryScreen(
                user_id = userViewModel.currentUser?.id ?: 0,
                token = userViewModel.token ?: "",
                onBack = { showRechargeHistoryScreen = false }
            )
        }

        // 币值记录页面
        showCoinRecordsScreen -> {
            CoinRecordsScreen(
                user_id = userViewModel.currentUser?.id ?: 0,
                token = userViewModel.token ?: "",
                onBack = { showCoinRecordsScreen = false }
            )
        }

        // 会员中心页面
        showMembershipScreen -> {
            // Entered from the Mine tab or from video detail. onNeedCoupon stores the chosen
            // package and coupon, hides this page and shows the coupon center overlay. Because
            // membershipSelectedPackageId is then non-null, leaving the coupon center leads back
            // here. onBack also clears the preselected coupon, so the next visit starts without
            // one.
            MembershipScreen(
                token = userViewModel.token ?: "",
                currentUser = userViewModel.currentUser,
                initialType = membershipInitialType,
                preselectedCouponId = membershipPreselectedCouponId,
                onBack = {
                    showMembershipScreen = false
                    // 返回时清除预选的折扣券
                    membershipPreselectedCouponId = null
                },
                onNeedCoupon = { packageId: Int?, couponId: Int? ->
                    // 先进入折扣券中心选择折扣券
                    membershipSelectedPackageId = packageId
                    membershipPreselectedCouponId = couponId
                    showMembershipScreen = false
                    showCouponCenterScreen = true
                }
            )
        }

        // 金币充值页面
        showCoinRechargeScreen -> {
            // Unlike most pages here, this one receives the token as nullable, without the
            // empty-string fallback.
            CoinRechargeScreen(
                currentUser = userViewModel.currentUser,
                token = userViewModel.token,
                onBack = { showCoinRechargeScreen = false }
            )
        }

        // Reached only through onCheckinClick while logged in; otherwise login opens first with
        // the route "checkin".
        showCheckinScreen -> {
            CheckinScreen(
                token = userViewModel.token ?: "",
                onBack = { showCheckinScreen = false }
            )
        }

        else -> {
            // Later children of this Box draw above earlier ones. The order is the scaffold, then
            // search, video detail, cloud player, offline player, coupon center, and login last,
            // so login always covers the others.
            Box(modifier = Modifier) {
                // innerPadding is applied per tab. Tabs 0 to 2 wrap their screen in a padded Box,
                // and tab 3 passes the padding through MineScreen's modifier.
                Scaffold(
                    bottomBar = {
                        BottomNavigationBar(
                            selectedIndex = selectedIndex,
                            onItemSelected = { index ->
                                selectedIndex = index
                            }
                        )
                    }
                ) { innerPadding ->
                    when (selectedIndex) {
                        // VideosScreen gets its tab, category and page from the saveable fields
                        // above and reports changes back, so its position survives leaving and
                        // re-entering tab 0.
                        0 -> Box(
                            modifier = Modifier.padding(innerPadding)
                        ) {
                            VideosScreen(
                                token = userViewModel.token ?: "",
                                selectedTab = videosSelectedTab,
                                selectedCategoryId = videosSelectedCategoryId,
                                currentPage = videosCurrentPage,
                                onTabChange = { videosSelectedTab = it },
                                onCategoryChange = { videosSelectedCategoryId = it },
                                onPageChange = { videosCurrentPage = it },
                                onVideoSelected = { videoId ->
                                    // 导航到视频详情页面
                                    selectedVideoId = videoId
                                    showVideoDetailScreen = true
                                },
                                onMockSearchOpen = { area ->
                                    searchArea = area
                                    showSearchScreen = true
                                }
                            )
                        }
                        // Only tab that navigates by route. "sync_main" lists sync tasks and
                        // "offline_play/{taskId}" plays one; navigateUp from the player pops back
                        // to the list. onLoginFromMine switches to the Mine tab (index 3) instead
                        // of opening the login overlay.
                        1 -> Box(
                            modifier = Modifier.padding(innerPadding)
                        ) {
                            // 使用导航控制器处理同步页面与离线播放页面之间的导航
                            NavHost(
                                navController = navController,
                                startDestination = "sync_main",
                                builder = {
                                    composable("sync_main") {
                                        // 主同步页面
                                        OfflineSyncScreen(
                                            token = userViewModel.token ?: "",
                                            currentUser = userViewModel.currentUser,
                                            onLoginFromMine = {
                                                selectedIndex = 3
                                            },
                                            onPlayOfflineVideo = { taskId ->
                                                navController.navigate("offline_play/$taskId")
                                            }
                                        )
                                    }
                                    composable("offline_play/{taskId}") {
                                        // 离线播放页面
                                        val taskId = it.arguments?.getString("taskId")
                                        // The route argument arrives as a string. "42" becomes 42,
                                        // while a missing or non-numeric value such as "abc"
                                        // becomes 0.
                                        val taskIdInt = taskId?.toIntOrNull() ?: 0
                                        // Its onNavigateToCloudVideo does not navigate inside the
                                        // NavHost. It stores the received id in offlinePlayTaskId
                                        // and raises the overlay OfflinePlayScreen drawn above the
                                        // scaffold.
                                        OfflinePlayScreen(
                                            taskId = taskIdInt,
                                            token = userViewModel.token ?: "",
                                            onBack = { navController.navigateUp() },
                                            onNavigateToCloudVideo = { videoId ->
                                                offlinePlayTaskId = videoId
                                                showOfflinePlayScreen = true
                                            }
                                        )
                                    }
                                }
                            )
                        }
                        // Playing a cloud video fills all three cloud fields and resets
                        // cloudIsHistory before raising the player overlay. A login request
                        // records "cloud" as the return route for LoginScreen.
                        2 -> Box(
                            modifier = Modifier.padding(innerPadding)
                        ) {
                            CloudScreen(
                                token = userViewModel.token,
                                user_id = userViewModel.currentUser?.id,
                                is_logged_in = userViewModel.isLoggedIn,
                                onPlayCloudVideo = { videoId, title, cover ->
                                    cloudVideoId = videoId
                                    cloudVideoTitle = title
                                    cloudVideoCover = cover
                                    cloudIsHistory = false
                                    showCloudPlayScreen = true
                                },
                                onLoginRequired = {
                                    loginReturnRoute = "cloud"
                                    showLoginScreen = true
                                }
                            )
                        }
                        // This branch composes only while selectedIndex is 3. The effect therefore
                        // starts each time the Mine tab is entered, and checkLoginStatus refreshes
                        // the isLoggedIn and currentUser values read just below.
                        3 -> {
                            // 每次切到「我的」时检查登录状态
                            LaunchedEffect(selectedIndex) {
                                userViewModel.checkLoginStatus()
                            }

                            // Each protected action follows the same rule: if logged in, open the
                            // page; if not, store a route key in loginReturnRoute and open login.
                            // LoginScreen receives that key as returnTarget. Opening login
                            // directly from the login button leaves the route unchanged.
                            MineScreen(
                                is_logged_in = userViewModel.isLoggedIn,
                                user = userViewModel.currentUser,
                                onLoginClick = {
                                    showLoginScreen = true
                                },
                                onSettingsClick = { showSettingsScreen = true },
                                onTicketsClick = {
                                    if (userViewModel.isLoggedIn) {
                                        showTicketListScreen = true
                                    } else {
                                        loginReturnRoute = "tickets"
                                        showLoginScreen = true
                                    }
                                },
                                onCheckinClick = {
                                    if (userViewModel.isLoggedIn) {
                                        showCheckinScreen = true
                                    } else {
                                        loginReturnRoute = "checkin"
                                        showLoginScreen = true
                                    }
                                },
                                onMembershipClick = {
                                    if (userViewModel.isLoggedIn) {
                                        showMembershipScreen = true
                                    } else {
                                        loginReturnRoute = "membership"
                                        showLoginScreen = true
                                    }
                                },
                                onMenuItemClick = { item: String ->
                                    if (userViewModel.isLoggedIn) {
                                        // Maps menu keys to page flags. A key not listed here does
                                        // nothing when logged in, yet is still stored as the
                                        // return route when logged out.
                                        when (item) {
                                            "tickets" -> showTicketListScreen = true
                                            "recharge_history" -> showRechargeHistoryScreen = true
                                            "coin_records" -> showCoinRecordsScreen = true
                                            "coin_recharge" -> showCoinRechargeScreen = true
                                            "coupon_center" -> showCouponCenterScreen = true
                                        }
                                    } else {
                                        // The raw menu key becomes the return route, for example
                                        // "coupon_center" or "coin_records".
                                        loginReturnRoute = item
                                        showLoginScreen = true
                                    }
                                },
                                modifier = Modifier.padding(innerPadding)
                            )
                        }
                    }
                }

                // 搜索页面
                if (showSearchScreen) {
                    // Picking a result opens video detail on top without closing search. The back
                    // order closes detail first, so the user returns to the search results.
                    SearchScreen(
                        area = searchArea,
                        token = userViewModel.token ?: "",
                        onBack = { showSearchScreen = false },
                        onVideoSelected = { videoId ->
                            selectedVideoId = videoId
                            showVideoDetailScreen = true
                        }
                    )
                }

                // 显示视频详情页面
                if (showVideoDetailScreen) {
                    // onVideoSelected only replaces selectedVideoId, so the same detail overlay
                    // stays open and shows the newly chosen video.
                    VideoDetailScreen(
                        videoId = selectedVideoId,
                        token = userViewModel.token,
                        user_id = userViewModel.currentUser?.id,
                        is_logged_in = userViewModel.isLoggedIn,
                        onBack = { showVideoDetailScreen = false },
                        onLoginRequired = {
                            loginReturnRoute = "video_detail"
                            showLoginScreen = true
                        },
                        onBuyMember = { memberType ->
                            if (memberType == "coin_recharge") {
                                // 直接跳转金币充值页面
                                showCoinRechargeScreen = true
                            } else {
                                // "coin_recharge" was already handled above. "low_member" maps to
                                // "low", and any other value, such as "high_member", maps to
                                // "high". The result is read by MembershipScreen as initialType.
                                membershipInitialType = if (memberType == "low_member") "low" else "high"
                                showMembershipScreen = true
                            }
                        },
                        onVideoSelected = { videoId ->
                            // 切换到所选视频
                            selectedVideoId = videoId
                        }
                    )
                }

                // 显示云视频播放页面
                if (showCloudPlayScreen) {
                    // onVideoSelected swaps the id, title and cover in place while the player
                    // stays open and cloudIsHistory keeps its value. A login request hides the
                    // player before showing login.
                    CloudPlayScreen(
                        videoId = cloudVideoId,
                        videoTitle = cloudVideoTitle,
                        videoCover = cloudVideoCover,
                        isHistory = cloudIsHistory,
                        token = userViewModel.token,
                        user_id = userViewModel.currentUser?.id,
                        is_logged_in = userViewModel.isLoggedIn,
                        onBack = { showCloudPlayScreen = false },
                        onLoginRequired = {
                            showCloudPlayScreen = false
                            showLoginScreen = true
                        },
                        onVideoSelected = { videoId, title, cover ->
                            cloudVideoId = videoId
                            cloudVideoTitle = title
                            cloudVideoCover = cover
                        }
                    )
                }

                // 显示离线播放页面
                if (showOfflinePlayScreen) {
                    // Overlay copy of the offline player, opened from the NavHost player. Its own
                    // onNavigateToCloudVideo just replaces offlinePlayTaskId, which recomposes
                    // this same overlay with the new id.
                    OfflinePlayScreen(
                        taskId = offlinePlayTaskId,
                        token = userViewModel.token,
                        onBack = { showOfflinePlayScreen = false },
                        onNavigateToCloudVideo = { videoId ->
                            offlinePlayTaskId = videoId
                        }
                    )
                }

                // 优惠券中心页
                if (showCouponCenterScreen) {
                    // needDiscountSelection is true only when entered from the membership center
                    // with a package. onContinueRecharge and onPayWithCoupon both return to
                    // membership with the chosen coupon preselected, and onPayWithCoupon also
                    // clears the pending package.
                    CouponCenterScreen(
                        token = userViewModel.token ?: "",
                        onBack = {
                            showCouponCenterScreen = false
                            // 从会员中心选择折扣券进入的，返回时回到会员中心
                            if (membershipSelectedPackageId != null) {
                                // Clearing the package id here keeps a later visit to the coupon
                                // center from the Mine menu from being treated as a membership
                                // coupon selection.
                                membershipSelectedPackageId = null
                                showMembershipScreen = true
                            }
                        },
                        onContinueRecharge = { couponId ->
                            showCouponCenterScreen = false
                            membershipPreselectedCouponId = couponId
                            showMembershipScreen = true
                        },
                        // 从会员中心选择充值套餐后进入的折扣券选择模式
                        needDiscountSelection = membershipSelectedPackageId != null,
                        pendingPackageId = membershipSelectedPackageId,
                        preselectedCouponUserId = membershipPreselectedCouponId,
                        onPayWithCoupon = { couponId ->
                            // 选好折扣券后回到会员中心
                            membershipPreselectedCouponId = couponId
                            membershipSelectedPackageId = null
                            showCouponCenterScreen = false
                            showMembershipScreen = true
                        }
                    )
                }

                // 登录页面
                if (showLoginScreen) {
                    // On success the user and token are stored in UserViewModel and refreshed.
                    // Login and the detail, cloud player and search overlays close, and the Mine
                    // tab is selected. Both exits clear loginReturnRoute, so a stale route cannot
                    // carry over to the next login.
                    LoginScreen(
                        onBack = {
                            showLoginScreen = false
                            loginReturnRoute = null
                        },
                        onLoginSuccess = { user, token ->
                            userViewModel.login(user, token)
                            userViewModel.refreshUser()
                            showLoginScreen = false
                            showVideoDetailScreen = false
                            showCloudPlayScreen = false
                            showSearchScreen = false
                            selectedIndex = 3
                            loginReturnRoute = null
                        },
                        returnTarget = loginReturnRoute
                    )
                }
            }
        }
    }

    // 公告对话框
    if (showAnnouncementDialog) {
        // Drawn after the page `when`, so the announcement appears above whichever page is
        // showing, including full-screen ones.
        AnnouncementDialog(
            content = announcementContent,
            onConfirm = {
                showAnnouncementDialog = false
            }
        )
    }

    // 启动时检更弹窗
    if (showStartupUpdateDialog && startupUpdateInfo != null) {
        // Both conditions must hold. The `!!` depends on the null check in the enclosing `if`,
        // made on the same state read during this composition.
        UpdateCheckDialog(
            updateInfo = startupUpdateInfo!!,
            onClose = { showStartupUpdateDialog = false }
        )
    }

}

/**
 * 底部导航栏（4 项：视频、同步、云端、我的）
 * 颜色使用主题色 primary
 */
@Composable
private fun BottomNavigationBar(
    selectedIndex: Int,
    onItemSelected: (Int) -> Unit
) {
    // List position is the tab index: 0 videos, 1 sync, 2 cloud, 3 mine. This order must match the
    // `when (selectedIndex)` branches in MainNavigation.
    val items = listOf("videos.svg", "sync.svg", "cloud.svg", "mine.svg")
    // Chooses the 8% alpha divider color: white on dark theme, black on light.
    val isDark = LocalIsDarkTheme.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部分隔线
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(if (isDark) Color.White.copy(alpha = 0.08f) else Color.Black.copy(alpha = 0.08f))
        )

        // 底部导航栏（不应用 navigationBars 内边距）
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)  // 标准高度，不含系统导航区域
                .background(MaterialTheme.colorScheme.surface)
        ) {
            // SpaceAround has little effect here, because each NavItem takes weight(1f) and so
            // fills an equal quarter of the row.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // The index passed back is the list position. Tapping "cloud.svg" reports 2, and
                // the caller's selectedIndex then tints that icon with primary.
                items.forEachIndexed { index, iconName ->
                    NavItem(
                        iconName = iconName,
                        isSelected = selectedIndex == index,
                        onClick = { onItemSelected(index) }
                    )
                }
            }
        }
    }
}

/**
 * The RowScope receiver allows weight(1f), so each tab cell gets an equal share of the bar's width
 * and its full height. The click uses a remembered interaction source with indication = null, so
 * taps show no ripple.
 */
@Composable
private fun RowScope.NavItem(
    iconName: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // Coil's ImageRequest builder needs a Context.
    val context = LocalContext.current
    // Selection is shown only through the tint: primary for the selected tab and gray for the
    // others.
    val tintColor = if (isSelected) primary else gray
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .clickable(
                indication = null,
                interactionSource = remember { MutableInteractionSource() }
            ) { onClick() },
        contentAlignment = Alignment.Center
    ) {
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data("file:///android_asset/icons/$iconName")
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = null,
            modifier = Modifier.size(26.dp),
            colorFilter = ColorFilter.tint(tintColor)
        )
    }
}
