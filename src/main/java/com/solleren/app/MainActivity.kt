/*
 * Hosts the app's single Compose screen. MainActivity reads launch extras from notifications and
 * other activities into currentStartRoute. MainScreen then reads that field to pick the NavHost
 * start destination and a follow-up navigation. MainScreen owns the shared state holders (search
 * text, search trigger, selected category, category lists, marquee texts, dialog flags) and hands
 * them to the nav graph and callbacks, so screens and bars read and write the same values. A route
 * guard keyed on the current route and on the first login emission either refreshes the user or
 * sends logged-out users back to vip. Process-wide companion flags limit the announcement to one
 * showing per process, and BottomNavBar gates every tab click on the login state.
 */
package com.solleren.app

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.flow.map
import com.solleren.app.data.Category
import com.solleren.app.ui.auth.AuthDialog
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.AnnouncementDialog
import com.solleren.app.ui.common.CouponPopupManager
import com.solleren.app.ui.common.TopBarWithCategories
import com.solleren.app.ui.theme.AixvTheme

/**
 * Entry activity. onCreate turns launch extras into currentStartRoute before calling setContent,
 * so the first composition of MainScreen already sees the route. onStart and onStop keep
 * isAppInForeground in step with this activity's visibility.
 */
class MainActivity : ComponentActivity() {
    /**
     * Companion fields live as long as the process, not the activity, so their values survive
     * rotation and re-creation of MainActivity.
     */
    companion object {
        /** 公告在整个进程生命周期中只显示一次 */
        var hasShownAnnouncement = false
        
        // 应用运行状态管理
        var isAppInForeground = false  // 应用是否在前台运行

        // 存储待显示的 coin_recharge 优惠券弹窗
        var pendingCouponPopup: com.solleren.app.data.CouponPopupCoupon? = null
    }
    
    // 存储需要导航到的路由（从通知点击传递）
    internal var currentStartRoute: String? = null
    
/**
 * Created lazily on first access, which happens inside setContent, and kept across configuration
 * changes by the activity's ViewModelStore.
 */
private val authViewModel: AuthViewModel by viewModels()

override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    
    // 只在Android 8.0+时才创建通知渠道
    // Android 7.1.1及以下使用默认行为，不需要渠道
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // Android treats creating a channel whose id already exists as an update, so this call can
        // run on every onCreate.
        com.solleren.app.service.FloatingNotificationService.createNotificationChannel(this)
    }
    
    // 检查应用是否从通知启动，以及需要导航到的路由
    val fromNotification = intent.getBooleanExtra("from_floating_notification", false)
    // Read before any branching. The navigate_to check further down may overwrite it, so that
    // extra wins when both are present and it names a recharge route.
    currentStartRoute = intent.getStringExtra(com.solleren.app.service.FloatingNotificationService.EXTRA_START_ROUTE)
    val fromUpdateNotification = intent.getBooleanExtra("from_update_notification", false)
    
    // 处理导航路由
    if (currentStartRoute != null) {
        Log.d("MainActivity", "从通知启动，导航到: $currentStartRoute")
        
        // Only coin_recharge does work in onCreate. The other cases just log and leave
        // currentStartRoute for MainScreen to act on.
        when (currentStartRoute) {
            "vip_recharge" -> {
                // MainScreen会处理路由导航
                Log.d("MainActivity", "准备导航到VIP充值页面")
            }
            "coin_recharge" -> {
                // 无论是否启用浮动通知，都打开金币充值对话框
                
                // 延迟一下，确保UI初始化完成
                window.decorView.post {
                    // The extras are read when the posted block runs, which is after onCreate
                    // returns. So when fromNotification is true, the two extras removed below are
                    // already missing from the copy. MainScreen still starts at coin_recharge as
                    // well, because currentStartRoute keeps that value.
                    val coinRechargeIntent = android.content.Intent(this, com.solleren.app.ui.activity.CoinRechargeActivity::class.java)
                    // 标记不是从优惠券返回
                    val existingExtras = intent.extras
                    if (existingExtras != null) {
                        coinRechargeIntent.putExtras(existingExtras)
                    }
                    coinRechargeIntent.putExtra("from_notification_click", true)
                    coinRechargeIntent.putExtra("is_from_coupon_activity", false)
                    
                    // 从通知启动时在新任务中启动
                    coinRechargeIntent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    
                    startActivity(coinRechargeIntent)
                }
            }
            "promotion" -> {
                // promotion and share only log here. Since initialChildRoute maps neither of them,
                // they start at vip just like unknown routes.
                Log.d("MainActivity", "准备导航到推广分享页面")
            }
            "share" -> {
                Log.d("MainActivity", "准备导航到分享App页面")
            }
            else -> {
                Log.d("MainActivity", "未知的导航路由: $currentStartRoute")
            }
        }
        
        // 清除Intent，避免重复处理
        if (fromNotification) {
            // Extras are removed only when from_floating_notification was set. A route supplied
            // without that flag stays in the intent, and currentStartRoute already holds its copy
            // either way.
            intent.removeExtra("from_floating_notification")
            intent.removeExtra(com.solleren.app.service.FloatingNotificationService.EXTRA_START_ROUTE)
        }
    }
    
    // 处理IntroActivity停止后的导航（支持vip_recharge或coin_recharge）
    val navigateTo = intent.getStringExtra("navigate_to")
    // Other navigate_to values are ignored and leave whatever route the notification branch chose.
    // Example: navigate_to=coin_recharge sets the route but, unlike the notification path, does
    // not open CoinRechargeActivity.
    if (navigateTo == "vip_recharge" || navigateTo == "coin_recharge") {
        currentStartRoute = navigateTo
        Log.d("MainActivity", "导航到: $navigateTo")
    }
    
    // 处理APP更新通知，导航到首页
    if (fromUpdateNotification) {
        // Only the flag is cleared and no route is set, so MainScreen starts at vip unless another
        // extra chose a route.
        intent.removeExtra("from_update_notification")
        Log.d("MainActivity", "从更新通知启动，导航到首页")
    }
    
    // MainScreen reads currentStartRoute through LocalContext during composition, so the field
    // must be assigned before this call.
    setContent {
        AixvTheme {
            MainScreen(authViewModel)
        }
    }
}

/**
 * Only this activity's lifecycle drives the flag: it is true from onStart until onStop.
 */
override fun onStart() {
    super.onStart()
    // 应用进入前台
    isAppInForeground = true
}

override fun onStop() {
    super.onStop()
    // 应用退到后台
    isAppInForeground = false
}
}

/**
 * Builds the whole shell: top category bar, bottom tabs, NavHost and global dialogs. State holders
 * are created here and passed down as MutableState objects, so the nav graph and helpers write the
 * same instances this function reads.
 */
@Composable
fun MainScreen(authViewModel: AuthViewModel = viewModel()) {
    val mainNavController = rememberNavController()
    // Until the flow emits, this reads false. The route guard below waits for the first emission
    // instead, via loginStateForGuard.
    val isLoggedInState = authViewModel.isLoggedIn.collectAsState(initial = false)
    // remember keyed on authViewModel keeps the mapped flow the same object across recompositions.
    // Without it, collectAsState would get a new flow each time and restart collection, showing
    // null again.
    val loginStateForGuard by remember(authViewModel) { authViewModel.isLoggedIn.map<Boolean, Boolean?> { it } }.collectAsState(initial = null)
    val isLoggedIn by isLoggedInState
    val accountDisabledMessage by authViewModel.accountDisabledMessage.collectAsState()
    val context = LocalContext.current
    // Null when the context is not a MainActivity. startRoute is then null, so the graph starts at
    // vip and no follow-up navigation happens.
    val activity = context as? MainActivity
    
    // 处理禁用账号提示
    LaunchedEffect(accountDisabledMessage) {
        // The toast is shown and then the message is cleared. The effect reruns with null and does
        // nothing, so the same text can trigger again after being cleared.
        accountDisabledMessage?.let { message ->
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            authViewModel.clearAccountDisabledMessage()
        }
    }
    
    // 从 Activity 获取启动路由
    val startRoute = activity?.currentStartRoute
    
    // 获取当前路由
    val currentBackStackEntry by mainNavController.currentBackStackEntryAsState()
    // Destinations declared with arguments report their pattern, not the filled path, which is why
    // ticket_detail/{ticketNo} is compared literally below.
    val currentRoute = currentBackStackEntry?.destination?.route
    
    // 检查是否在主要页面（需要刷新用户信息）
    val isInMainPage = currentRoute != null && (
                      currentRoute == "download" || 
                      currentRoute == "mine" ||
                      currentRoute == "my_favorites" ||
                 currentRoute == "download_records" ||
                 currentRoute == "transaction_records" ||
                 currentRoute == "unlock_records" ||
                 currentRoute == "play_records" ||
                 currentRoute == "vip_recharge" ||
                 currentRoute == "coin_recharge" ||
                 currentRoute == "promote_share" ||
                 currentRoute == "promote_records" ||
                 currentRoute == "wallets" ||
                 currentRoute == "withdraw" ||
                 currentRoute == "recommend_apps" ||
                 currentRoute == "tickets" ||
                 currentRoute == "ticket_submit" ||
                 currentRoute == "ticket_detail/{ticketNo}" ||
                 currentRoute == "help_list" ||
                 currentRoute.startsWith("help_detail/") ||
                 currentRoute.startsWith("play/"))
    
    // 需要VIP权限的页面：未登录时不可访问
    val needsVipPermission = currentRoute != null && 
                            (currentRoute == "mine" ||
                             currentRoute == "my_favorites" ||
                             currentRoute == "download_records" ||
                             currentRoute == "transaction_records" ||
                             currentRoute == "unlock_records" ||
                             currentRoute == "play_records" ||
                             currentRoute == "vip_recharge" ||
                             currentRoute == "coin_recharge" ||
                             currentRoute == "promote_share" ||
                             currentRoute == "promote_records" ||
                             currentRoute == "wallets" ||
                             currentRoute == "withdraw" ||
                             currentRoute == "tickets" ||
                             currentRoute == "ticket_submit" ||
                             currentRoute == "ticket_detail/{ticketNo}" ||
                             currentRoute == "help_list" ||
                             (currentRoute != null && currentRoute.startsWith("help_detail/")))
    
    // 刷新用户信息（在主要页面或需要VIP权限的页面时）
    LaunchedEffect(currentRoute, loginStateForGuard) {
        // Routes in isInMainPage but not in needsVipPermission (download, recommend_apps,
        // play/...) refresh when logged in and are left alone when logged out. Example: logged out
        // at mine makes both sets true with the guard false, so the effect navigates to vip. While
        // the guard is still null, nothing happens. A vip_recharge start route is redirected the
        // same way once the first emission is false.
        if (isInMainPage) {
            // 如果已登录，刷新用户信息
            if (loginStateForGuard == true) {
                authViewModel.refreshUser()
            } else if (loginStateForGuard == false && needsVipPermission) {
                // 未登录时访问需要VIP权限的页面，跳转到首页
                mainNavController.navigate("vip") {
                    // Pops back to the graph's start destination and saves that stack, so
                    // restoreState can bring it back later. launchSingleTop avoids a second vip
                    // entry.
                    popUpTo(mainNavController.graph.findStartDestination().id) { saveState = true }
                    launchSingleTop = true
                    restoreState = true
                }
            }
        }
    }

    // Kept as a holder object, not only a delegate, because it is also handed to the nav graph,
    // which then shares the same flag.
    val showAuthDialogState = remember { mutableStateOf(false) }
    var showAuthDialog by showAuthDialogState
    
    // 公告弹窗状态
    var showAnnouncementDialog by remember { mutableStateOf(false) }
    var announcementContent by remember { mutableStateOf("") }
    
    // 加载并显示公告
    LaunchedEffect(Unit) {
        // 检查是否已经显示过公告
        if (MainActivity.hasShownAnnouncement) {
            // hasShownAnnouncement is a companion field, so this skip holds across activity
            // re-creation for the rest of the process.
            android.util.Log.d("MainActivity", "公告已显示过，跳过")
            return@LaunchedEffect
        }
        
        try {
            android.util.Log.d("MainActivity", "开始加载公告...")
            // Keyed on Unit, so the request runs once each time MainScreen enters composition, not
            // on recomposition.
            val response = com.solleren.app.network.RetrofitClient.apiService.getAppAnnouncement()
            android.util.Log.d("MainActivity", "公告API响应: success=${response.success}, hasAnnouncement=${response.hasAnnouncement}")
            android.util.Log.d("MainActivity", "公告内容: ${response.announcement}")
            
            // Null and whitespace-only text both become empty. In that case no dialog is shown and
            // hasShownAnnouncement stays false, so the next MainScreen composition tries again. A
            // thrown error below leaves the flag false in the same way.
            val announcement = response.announcement?.trim() ?: ""
            if (response.success && announcement.isNotEmpty()) {
                announcementContent = announcement
                showAnnouncementDialog = true
                MainActivity.hasShownAnnouncement = true  // 标记已显示过
                android.util.Log.d("MainActivity", "显示公告弹窗")
            } else {
                android.util.Log.d("MainActivity", "内容为空，不显示弹窗")
            }
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "加载公告失败: ${e.message}", e)
            // 加载失败时不显示弹窗
        }
    }
    
    // 确定初始路由（优先使用参数，否则为首页）
    val initialChildRoute = when (startRoute) {
        "vip_recharge" -> "vip_recharge"
        "coin_recharge" -> "coin_recharge"
        else -> "vip"
    }
    
    // Plain remember, not rememberSaveable, so after activity re-creation these lists start empty
    // again. The holders go to the nav graph along with the other state.
    val vipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val svipCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val downloadCategoriesState = remember { mutableStateOf<List<Category>>(emptyList()) }
    val vipCategories by vipCategoriesState
    val svipCategories by svipCategoriesState
    val downloadCategories by downloadCategoriesState
    
    // 首页跑马灯（多文案轮播）
    val marqueeHotRecommendState = remember { mutableStateOf("") }
    val marqueeFreeZoneState = remember { mutableStateOf("") }
    val marqueeLatestUpdateState = remember { mutableStateOf("") }
    val marqueeRelatedRecommendState = remember { mutableStateOf("") }
    var marqueeHotRecommend by marqueeHotRecommendState
    var marqueeFreeZone by marqueeFreeZoneState
    var marqueeLatestUpdate by marqueeLatestUpdateState
    var marqueeRelatedRecommend by marqueeRelatedRecommendState
    // Loads the four marquee texts once. On failure or success=false they stay empty strings, and
    // a null data object or null field also maps to empty through orEmpty.
    LaunchedEffect(Unit) {
        try {
            val response = com.solleren.app.network.RetrofitClient.apiService.getSiteSettings()
            if (response.success) {
                marqueeHotRecommend = response.data?.marqueeHotRecommend?.trim().orEmpty()
                marqueeFreeZone = response.data?.marqueeFreeZone?.trim().orEmpty()
                marqueeLatestUpdate = response.data?.marqueeLatestUpdate?.trim().orEmpty()
                marqueeRelatedRecommend = response.data?.marqueeRelatedRecommend?.trim().orEmpty()
            }
        } catch (_: Exception) {
        }
    }
    
    // 顶部分类栏的搜索状态（独立状态）
    val searchTextTopBarState = rememberSaveable { mutableStateOf("") }
    var searchTextTopBar by searchTextTopBarState
    // A counter rather than a flag: each search click adds one, so repeating a search with
    // unchanged text still produces a new value for observers. rememberSaveable keeps both the
    // counter and the text across re-creation.
    val searchTriggerTopBarState = rememberSaveable { mutableStateOf(0) }
    var searchTriggerTopBar by searchTriggerTopBarState
    
    // 各页面的分类选择状态（使用分类ID，0表示"全部"）
    val selectedCategoryIdState = rememberSaveable { mutableStateOf(0) }
    // One id is shared by the vip, svip and download bars. MainScreen itself never resets it on
    // route changes, so a selection can carry over when the top bar switches categories.
    var selectedCategoryId by selectedCategoryIdState
    
    // List order sets the left-to-right tab order. Each route must match a NavHost destination,
    // and vip and svip also drive the prefix matching in BottomNavBar.
    val items = listOf(
        NavigationItem("vip", "浅网", R.drawable.ic_home),
        NavigationItem("svip", "暗网", R.drawable.ic_crown),
        NavigationItem("download", "下载", R.drawable.ic_download),
        NavigationItem("mine", "我的", R.drawable.ic_person),
    )
    
    // Registers MainScreenNavGraph's routes with this screen's state holders.
    fun mainScreenGraph(builder: NavGraphBuilder, items: List<NavigationItem>, authViewModel: AuthViewModel) =
        MainScreenNavGraph(
            items, showAuthDialogState, vipCategoriesState, searchTextTopBarState, searchTriggerTopBarState,
            selectedCategoryIdState, marqueeHotRecommendState, marqueeFreeZoneState, marqueeLatestUpdateState,
            isLoggedInState, mainNavController, svipCategoriesState, downloadCategoriesState, authViewModel,
            marqueeRelatedRecommendState,
        )(builder)

    // 定义深色背景颜色（FF0A0A0A）
    val darkGrayColor = Color(0xFF0A0A0A)
    
    // The topBar lambda collects the back stack on its own, while bottomBar reuses
    // currentBackStackEntry from above. Both read the same controller, so they agree on the route.
    Scaffold(
        topBar = {
            // 根据当前路由显示顶部栏（只有特定页面显示）
            val navBackStackEntry by mainNavController.currentBackStackEntryAsState()
            val currentRoute = navBackStackEntry?.destination?.route
            
            // 只在vip、svip、download显示分类栏
            when {
                // vip 和 vip_category 路由都显示顶部分类栏
                currentRoute == "vip" || (currentRoute != null && currentRoute.startsWith("vip_category/")) -> {
                    // Example: route vip_category/5 shows vipCategories. A route that matches none
                    // of the three branches leaves the top bar slot empty.
                    TopBarWithCategories(
                        searchText = searchTextTopBar,
                        onSearchTextChange = { searchTextTopBar = it },
                        onSearchClick = { 
                            // 触发顶部分类栏的搜索
                            searchTriggerTopBar++
                        },
                        categories = vipCategories,
                        selectedCategoryId = selectedCategoryId,
                        onCategoryClick = { selectedCategoryId = it },
                        showAllOption = true
                    )
                }
                // svip 和 svip_category 路由都显示顶部分类栏
                currentRoute == "svip" || (currentRoute != null && currentRoute.startsWith("svip_category/")) -> {
                    TopBarWithCategories(
                        searchText = searchTextTopBar,
                        onSearchTextChange = { searchTextTopBar = it },
                        onSearchClick = { 
                            // 触发顶部分类栏的搜索
                            searchTriggerTopBar++
                        },
                        categories = svipCategories,
                        selectedCategoryId = selectedCategoryId,
                        onCategoryClick = { selectedCategoryId = it },
                        showAllOption = true
                    )
                }
                // download 路由显示顶部分类栏
                currentRoute == "download" -> {
                    // There is no download sub-route check, so only the exact download route shows
                    // this bar.
                    TopBarWithCategories(
                        searchText = searchTextTopBar,
                        onSearchTextChange = { searchTextTopBar = it },
                        onSearchClick = { 
                            // 触发顶部分类栏的搜索
                            searchTriggerTopBar++
                        },
                        categories = downloadCategories,
                        selectedCategoryId = selectedCategoryId,
                        onCategoryClick = { selectedCategoryId = it },
                        showAllOption = true
                    )
                }
            }
        },
        bottomBar = {
            val currentRoute = currentBackStackEntry?.destination?.route
            
            // 检查是否在这些路由中，需要隐藏底部导航栏
            val currentDestination = currentBackStackEntry?.destination
            val shouldHideBottomBar = currentRoute != null && (
                currentRoute == "ticket_submit" ||
                currentRoute == "ticket_detail/{ticketNo}" ||
                currentRoute.startsWith("play/") ||
                currentRoute == "checkin" ||
                currentRoute == "bind_email" ||
                currentRoute == "activity_center" ||
                currentRoute.startsWith("coupon_select") ||
                currentRoute.startsWith("vip_recharge") ||
                currentRoute.startsWith("coin_recharge") ||
                currentRoute.startsWith("mine/") ||
                currentRoute == "my_favorites" ||
                currentRoute == "download_records" ||
                currentRoute == "transaction_records" ||
                currentRoute == "unlock_records" ||
                currentRoute == "play_records" ||
                currentRoute == "vip_recharge" ||
                currentRoute == "coin_recharge" ||
                currentRoute == "promote_share" ||
                currentRoute == "promote_records" ||
                currentRoute == "wallets" ||
                currentRoute == "withdraw" ||
                currentRoute == "recommend_apps" ||
                currentRoute == "tickets" ||
                currentRoute == "help_list" ||
                currentRoute.startsWith("help_detail/")
            )
            
            BottomNavBar(
                items = items,
                currentDestination = currentDestination,
                hideBottomBar = shouldHideBottomBar,
                isLoggedIn = isLoggedIn,
                onNavigateToRoute = NavigateToRoute(mainNavController, searchTextTopBarState, searchTriggerTopBarState, selectedCategoryIdState),
                onRequireLogin = { showAuthDialog = true }
            )
        },
        containerColor = darkGrayColor
    ) { innerPadding ->
        NavHost(
            navController = mainNavController,
            startDestination = initialChildRoute,
            modifier = Modifier
                .padding(innerPadding)
                .background(darkGrayColor),
            enterTransition = { EnterTransition.None },
            exitTransition = { ExitTransition.None },
            popEnterTransition = { EnterTransition.None },
            popExitTransition = { ExitTransition.None }
        ) {
            // Receives this NavGraphBuilder, so the local mainScreenGraph registers routes with
            // the state holders captured from MainScreen.
            mainScreenGraph(
                this,
                items,
                authViewModel
            )
        }
        
        // 检测到启动路由后立即进行导航
        LaunchedEffect(startRoute) {
            // Placed after the NavHost, whose graph must be set before this navigates. The graph
            // already starts at the recharge route in these cases. launchSingleTop keeps this
            // navigate from stacking a second copy.
            when (startRoute) {
                "vip_recharge" -> {
                    // startRoute is read from a plain activity field during composition. Assigning
                    // that field does not by itself cause a recomposition, so a later change only
                    // reruns this effect if something else recomposes MainScreen.
                    Log.d("MainActivity", "导航到 vip_recharge")
                    mainNavController.navigate("vip_recharge") {
                        popUpTo("vip") { inclusive = false }
                        launchSingleTop = true
                    }
                }
                "coin_recharge" -> {
                    Log.d("MainActivity", "导航到 coin_recharge")
                    mainNavController.navigate("coin_recharge") {
                        popUpTo("vip") { inclusive = false }
                        launchSingleTop = true
                    }
                }
            }
        }

        // 全局优惠券模块处理（若有）
        CouponPopupManager(mainNavController, authViewModel, NavigateActivityCenter(mainNavController))

        // The dialog shows whenever the flag is true, whether it was set by BottomNavBar's
        // onRequireLogin or by anything else holding showAuthDialogState.
        if (showAuthDialog) {
            AuthDialog(
                onDismiss = { showAuthDialog = false },
                onNavigateToAuth = {
                    // 跳转到AuthActivity
                    val intent = android.content.Intent(context, com.solleren.app.ui.auth.AuthActivity::class.java)
                    context.startActivity(intent)
                    showAuthDialog = false
                },
                authViewModel = authViewModel
            )
        }
        
        // 公告弹窗
        if (showAnnouncementDialog) {
            // Closing only clears the local flag. hasShownAnnouncement was already set when the
            // content loaded, so the dialog stays hidden for the rest of the process.
            AnnouncementDialog(
                content = announcementContent,
                onDismiss = { showAnnouncementDialog = false }
            )
        }
        
    }
}

/**
 * Renders nothing when hideBottomBar is true, so Scaffold gives the bottom slot no height.
 * MainScreen hides the bar on detail, record and recharge routes: play/42 and mine/x hide it,
 * while mine itself keeps it.
 */
@Composable
fun BottomNavBar(
    items: List<NavigationItem>,
    currentDestination: NavDestination?,
    hideBottomBar: Boolean,
    isLoggedIn: Boolean,
    onNavigateToRoute: (String) -> Unit,
    onRequireLogin: () -> Unit
) {
    // 需要隐藏时不显示导航栏
    if (hideBottomBar) return
    
    NavigationBar(
        modifier = Modifier.height(65.dp),
        containerColor = Color(0xFF1A1A2E), // 深色背景
        tonalElevation = 0.dp // 扁平设计，无阴影
    ) {
        // Example: route svip_category/2 selects only svip, because it does not start with vip,
        // while vip_category/2 selects vip. Other tabs match through the destination hierarchy, so
        // a destination nested in a graph routed mine also selects the mine tab.
        items.forEach { item ->
            // 更精确的路由匹配：确保 vip 和 svip 页面不会交叉显示状态
            val selected = when (item.route) {
                "vip" -> {
                    // vip 页面：路由为 "vip" 或以 "vip" 开头（如 vip_category）
                    currentDestination?.route?.startsWith("vip") == true
                }
                "svip" -> {
                    // svip 页面：路由为 "svip" 或以 "svip" 开头（如 svip_category）
                    currentDestination?.route?.startsWith("svip") == true
                }
                else -> {
                    // 其他页面按目标层级匹配
                    currentDestination?.hierarchy?.any { it.route == item.route } == true
                }
            }
            
            // 使用 Box + Column 实现等宽平分，确保每个 item 宽度相同
            val interactionSource = remember { MutableInteractionSource() }
            
            // weight comes from NavigationBar's RowScope and splits the width equally among the
            // items. The remembered interaction source, together with a null indication, removes
            // the ripple.
            Box(
                modifier = Modifier
                    .weight(1f) // 关键：每个 item 等宽平分
                    .fillMaxWidth()
                    .clickable(
                        indication = null,
                        interactionSource = interactionSource
                    ) {
                        // Every tab, vip included, is gated: logged-out users get the login dialog
                        // and the route does not change. isLoggedIn reads false until the login
                        // flow first emits, so early taps open the dialog.
                        if (isLoggedIn) {
                            onNavigateToRoute(item.route)
                        } else {
                            onRequireLogin()
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.padding(top = 6.dp, bottom = 4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // 图标
                    Icon(
                        painter = painterResource(id = item.iconRes),
                        contentDescription = item.label,
                        modifier = Modifier.size(20.dp),
                        tint = if (selected) Color(0xFFEC4899) else Color(0xFF888888) // 选中粉色，未选中灰色
                    )
                    Spacer(modifier = Modifier.height(5.dp))
                    // 文字
                    Text(
                        text = item.label,
                        fontSize = 10.sp,
                        color = if (selected) Color(0xFFEC4899) else Color(0xFF888888),
                        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                    )
                }
            }
        }
    }
}

// Accessors for MainScreen's state holders, used by the route and top-bar callbacks.
internal fun setTopBarSearchText(state: MutableState<String>, value: String) { state.value = value }
internal fun getTopBarSearchTrigger(state: MutableState<Int>): Int = state.value
/**
 * mutableStateOf compares with structural equality, so writing the value already held notifies no
 * one. The trigger must move to a new number, for example the value from getTopBarSearchTrigger
 * plus one.
 */
internal fun setTopBarSearchTrigger(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setSelectedCategoryId(state: MutableState<Int>, value: Int) { state.value = value }
internal fun setShowAuthDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * The same equality rule applies here: writing a list equal to the current one causes no
 * recomposition.
 */
internal fun setVipCategories(state: MutableState<List<Category>>, value: List<Category>) { state.value = value }
