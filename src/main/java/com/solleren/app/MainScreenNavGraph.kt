package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.solleren.app.data.Category
import com.solleren.app.ui.auth.AuthViewModel

// Registers every destination of the main screen's NavHost.
private class MainScreenNavGraph(
    private val items: List<NavigationItem>,
    private val showAuthDialogState: MutableState<Boolean>,
    private val vipCategoriesState: MutableState<List<Category>>,
    private val topBarSearchTextState: MutableState<String>,
    private val topBarSearchTriggerState: MutableState<Int>,
    private val selectedCategoryIdState: MutableState<Int>,
    private val marqueeHotRecommendState: MutableState<String>,
    private val marqueeFreeZoneState: MutableState<String>,
    private val marqueeLatestUpdateState: MutableState<String>,
    private val isLoggedInState: State<Boolean>,
    private val navController: NavHostController,
    private val svipCategoriesState: MutableState<List<Category>>,
    private val downloadCategoriesState: MutableState<List<Category>>,
    private val authViewModel: AuthViewModel,
    private val marqueeRelatedRecommendState: MutableState<String>,
    private val searchTextState: MutableState<String>,
    private val searchTriggerState: MutableState<Int>,
) : Function1<NavGraphBuilder, Unit> {
    /**
     * Each call adds every route below to the given builder. Route strings passed to navigate must
     * match these patterns, argument placeholders included, or no destination is found.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        // VIP list entry. Category taps move to vip_category with the tapped id filled into the
        // path.
        navHost.composable(
            route = "vip",
        ) { _ ->
            VipScreen(
                items = items,
                showAuthDialogState = showAuthDialogState,
                vipCategoriesState = vipCategoriesState,
                topBarSearchTextState = topBarSearchTextState,
                topBarSearchTriggerState = topBarSearchTriggerState,
                selectedCategoryIdState = selectedCategoryIdState,
                marqueeHotRecommendState = marqueeHotRecommendState,
                marqueeFreeZoneState = marqueeFreeZoneState,
                marqueeLatestUpdateState = marqueeLatestUpdateState,
                isLoggedInState = isLoggedInState,
                onNavigateToCategory = { categoryId ->
                    navController.navigate("vip_category/$categoryId") {
                        // Keeps a repeated tap from stacking another copy of the category
                        // destination while it is already on top.
                        launchSingleTop = true
                    }
                },
            )
        }
        // Same VipScreen and state holders as "vip", so both routes share search text, selected
        // category and marquee text. categoryId is a required path segment with the default string
        // type, and the back stack entry is ignored here.
        navHost.composable(
            route = "vip_category/{categoryId}",
        ) { _ ->
            VipScreen(
                items = items,
                showAuthDialogState = showAuthDialogState,
                vipCategoriesState = vipCategoriesState,
                topBarSearchTextState = topBarSearchTextState,
                topBarSearchTriggerState = topBarSearchTriggerState,
                selectedCategoryIdState = selectedCategoryIdState,
                marqueeHotRecommendState = marqueeHotRecommendState,
                marqueeFreeZoneState = marqueeFreeZoneState,
                marqueeLatestUpdateState = marqueeLatestUpdateState,
                isLoggedInState = isLoggedInState,
                onNavigateToCategory = { categoryId ->
                    navController.navigate("vip_category/$categoryId") {
                        // Moving from one category to another goes through the same single-top
                        // rule, so the top entry is reused rather than pushed again.
                        launchSingleTop = true
                    }
                },
            )
        }
        // Mirrors the VIP pair, using the svip category list and svip_category routes.
        navHost.composable(
            route = "svip",
        ) { _ ->
            SvipScreen(
                items = items,
                showAuthDialogState = showAuthDialogState,
                svipCategoriesState = svipCategoriesState,
                topBarSearchTextState = topBarSearchTextState,
                topBarSearchTriggerState = topBarSearchTriggerState,
                selectedCategoryIdState = selectedCategoryIdState,
                marqueeHotRecommendState = marqueeHotRecommendState,
                marqueeFreeZoneState = marqueeFreeZoneState,
                marqueeLatestUpdateState = marqueeLatestUpdateState,
                isLoggedInState = isLoggedInState,
                onNavigateToCategory = { categoryId ->
                    navController.navigate("svip_category/$categoryId") {
                        launchSingleTop = true
                    }
                },
            )
        }
        // Shares every state holder with "svip". categoryId is a required string path segment.
        navHost.composable(
            route = "svip_category/{categoryId}",
        ) { _ ->
            SvipScreen(
                items = items,
                showAuthDialogState = showAuthDialogState,
                svipCategoriesState = svipCategoriesState,
                topBarSearchTextState = topBarSearchTextState,
                topBarSearchTriggerState = topBarSearchTriggerState,
                selectedCategoryIdState = selectedCategoryIdState,
                marqueeHotRecommendState = marqueeHotRecommendState,
                marqueeFreeZoneState = marqueeFreeZoneState,
                marqueeLatestUpdateState = marqueeLatestUpdateState,
                isLoggedInState = isLoggedInState,
                onNavigateToCategory = { categoryId ->
                    navController.navigate("svip_category/$categoryId") {
                        launchSingleTop = true
                    }
                },
            )
        }
        // Download has no category route and gets only the shared search and selected-category
        // state.
        navHost.composable(
            route = "download",
        ) { _ ->
            DownloadScreen(
                downloadCategoriesState = downloadCategoriesState,
                topBarSearchTextState = topBarSearchTextState,
                topBarSearchTriggerState = topBarSearchTriggerState,
                selectedCategoryIdState = selectedCategoryIdState,
            )
        }
        // videoId is a required path segment. Opening another video happens while a play entry is
        // already on top, so single-top reuses that entry instead of pushing one. onBack then
        // leaves play rather than returning to the previous video.
        navHost.composable(
            route = "play/{videoId}",
        ) { _ ->
            PlayScreen(
                authViewModel = authViewModel,
                onBack = { navController.popBackStack() },
                onOpenPlay = { id ->
                    navController.navigate("play/$id") { launchSingleTop = true }
                },
                marqueeRelatedRecommendState = marqueeRelatedRecommendState,
                searchTextState = searchTextState,
                searchTriggerState = searchTriggerState,
            )
        }
        // From here on, most screens receive navController itself and do their own navigation.
        navHost.composable(
            route = "mine",
        ) { _ ->
            MineScreen(
                authViewModel = authViewModel,
                isLoggedInState = isLoggedInState,
                navController = navController,
            )
        }
        navHost.composable(
            route = "activity_center",
        ) { _ ->
            ActivityCenterScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "checkin",
        ) { _ ->
            CheckinScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "bind_email",
        ) { _ ->
            BindEmailScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "help_list",
        ) { _ ->
            HelpListScreen(
                navController = navController,
            )
        }
        // id is a required path segment and is not handed to HelpDetailScreen here.
        navHost.composable(
            route = "help_detail/{id}",
        ) { _ ->
            HelpDetailScreen(
                navController = navController,
            )
        }
        navHost.composable(
            route = "my_favorites",
        ) { _ ->
            MyFavoritesScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "download_records",
        ) { _ ->
            DownloadRecordsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "transaction_records",
        ) { _ ->
            TransactionRecordsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "unlock_records",
        ) { _ ->
            UnlockRecordsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "play_records",
        ) { _ ->
            PlayRecordsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        // Both query arguments are optional, so plain "vip_recharge" matches as well as a route
        // carrying either or both values. Choosing app coin opens coin_recharge single-top, so
        // repeated taps do not push it twice.
        navHost.composable(
            route = "vip_recharge?userCouponId={userCouponId}&pkgId={pkgId}",
            arguments = listOf(
                navArgument("userCouponId") {
                    // Kept as strings; any numeric meaning is up to the reader of the argument.
                    type = NavType.StringType
                    // Must be true for the null default below to be accepted.
                    nullable = true
                    // An omitted argument reads as null.
                    defaultValue = null
                },
                navArgument("pkgId") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
        ) { _ ->
            VipRechargeScreen(
                authViewModel = authViewModel,
                items = items,
                onBack = { navController.popBackStack() },
                onSelectAppCoin = {
                    navController.navigate("coin_recharge") { launchSingleTop = true }
                },
            )
        }
        // Same optional-query pattern as vip_recharge; either id may be missing and then reads as
        // null.
        navHost.composable(
            route = "coupon_select?selectedPkgId={selectedPkgId}&currentCouponId={currentCouponId}",
            arguments = listOf(
                navArgument("selectedPkgId") {
                    // Nullable is required for the null default.
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
                navArgument("currentCouponId") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
            ),
        ) { _ ->
            CouponSelectScreen(
                authViewModel = authViewModel,
                onBack = { navController.popBackStack() },
            )
        }
        // Only pops itself on back; it is given no navController.
        navHost.composable(
            route = "coin_recharge",
        ) { _ ->
            CoinRechargeScreen(
                authViewModel = authViewModel,
                onBack = { navController.popBackStack() },
            )
        }
        navHost.composable(
            route = "promote_share",
        ) { _ ->
            PromoteShareScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "promote_records",
        ) { _ ->
            PromoteRecordsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "wallets",
        ) { _ ->
            WalletsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "withdraw",
        ) { _ ->
            WithdrawScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "recommend_apps",
        ) { _ ->
            RecommendAppsScreen(
                navController = navController,
            )
        }
        navHost.composable(
            route = "tickets",
        ) { _ ->
            TicketsScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        navHost.composable(
            route = "ticket_submit",
        ) { _ ->
            TicketSubmitScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
        // ticketNo is a required path segment.
        navHost.composable(
            route = "ticket_detail/{ticketNo}",
        ) { _ ->
            TicketDetailScreen(
                authViewModel = authViewModel,
                navController = navController,
            )
        }
    }
}
