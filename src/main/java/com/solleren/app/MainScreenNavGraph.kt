/*
 * Adds the main screen's destinations to a NavHost graph builder when invoked. Each route body
 * builds a content object from the constructor's state holders and calls it with the composable's
 * scope and back stack entry. The MutableState holders belong to the caller and are passed to
 * several routes. As a result, the search text, search trigger and selected category id written by
 * one screen are the same state read by vip, svip, download and play. Other code navigates to
 * these route strings, such as "mine" in DismissAuthDialogAndOpenMine, so renaming a route means
 * changing its callers too.
 */
package com.solleren.app

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.solleren.app.data.Category
import com.solleren.app.ui.auth.AuthViewModel

// Registers every destination of the main screen's NavHost.
internal class MainScreenNavGraph(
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
) : Function1<NavGraphBuilder, Unit> {
    /**
     * vipContent and svipContent are built once per call and captured by their route lambdas.
     * Every other route body constructs its content object anew each time its lambda runs, so any
     * field kept in those objects is rebuilt on each run.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        // Built with the VIP category list; its other arguments match svipContent's one for one.
        val vipContent = MainScreenVipContent(
            items, showAuthDialogState, vipCategoriesState, topBarSearchTextState, topBarSearchTriggerState,
            selectedCategoryIdState, marqueeHotRecommendState, marqueeFreeZoneState, marqueeLatestUpdateState,
            isLoggedInState, navController,
        )
        // Takes the same arguments in the same order as vipContent, apart from svipCategoriesState
        // in the third position; keep the two argument lists aligned when adding a parameter.
        val svipContent = SvipRouteContent(
            items, showAuthDialogState, svipCategoriesState, topBarSearchTextState, topBarSearchTriggerState,
            selectedCategoryIdState, marqueeHotRecommendState, marqueeFreeZoneState, marqueeLatestUpdateState,
            isLoggedInState, navController,
        )
        // VIP list entry.
        navHost.composable(
            route = "vip",
        ) { entry ->
            vipContent(this, entry)
        }
        // Same VipScreen and state holders as "vip", so both routes share search text, selected
        // category and marquee text. categoryId is a required path segment with the default string
        // type; the route body reads it as the initial category.
        navHost.composable(
            route = "vip_category/{categoryId}",
        ) { entry ->
            vipContent(this, entry)
        }
        // Like the vip pair, "svip" and "svip_category/{categoryId}" both call the one svipContent
        // instance and so see the same state holders.
        navHost.composable(
            route = "svip",
        ) { entry ->
            svipContent(this, entry)
        }
        // No arguments list is given, so categoryId uses the default string type and must be
        // present for this route to match.
        navHost.composable(
            route = "svip_category/{categoryId}",
        ) { entry ->
            svipContent(this, entry)
        }
        // Called as an extension on the builder rather than wrapped in composable here. It is
        // given only the download categories plus the shared search and category state, with no
        // navController or authViewModel.
        navHost.DownloadRoute(downloadCategoriesState, topBarSearchTextState, topBarSearchTriggerState, selectedCategoryIdState)
        // videoId is a required path segment.
        navHost.composable(
            route = "play/{videoId}",
        ) { entry ->
            PlayDestination(authViewModel, navController, marqueeRelatedRecommendState, topBarSearchTextState, topBarSearchTriggerState, selectedCategoryIdState)(this, entry)
        }
        // From here on, the route bodies get navController and wire each screen's callbacks to it.
        navHost.composable(
            route = "mine",
        ) { entry ->
            MineComposableContent(authViewModel, isLoggedInState, navController)(this, entry)
        }
        // activity_center and checkin pass authViewModel before navController, while bind_email
        // and several later routes pass them in the reverse order; check each constructor's
        // parameter order when adding an argument.
        navHost.composable(
            route = "activity_center",
        ) { entry ->
            ActivityCenterComposableContent(authViewModel, navController)(this, entry)
        }
        navHost.composable(
            route = "checkin",
        ) { entry ->
            CheckinComposableContent(authViewModel, navController)(this, entry)
        }
        navHost.composable(
            route = "bind_email",
        ) { entry ->
            BindEmailRouteContent(navController, authViewModel)(this, entry)
        }
        // help_list, help_detail and recommend_apps take only navController, so they get neither
        // authViewModel nor login state from here.
        navHost.composable(
            route = "help_list",
        ) { entry ->
            HelpListRouteContent(navController)(this, entry)
        }
        // id is a required path segment, handed to HelpDetailScreen as an Int.
        navHost.composable(
            route = "help_detail/{id}",
        ) { entry ->
            HelpDetailRouteContent(navController)(this, entry)
        }
        // my_favorites, download_records and transaction_records all receive navController first
        // and authViewModel second.
        navHost.composable(
            route = "my_favorites",
        ) { entry ->
            FavoritesRouteContent(navController, authViewModel)(this, entry)
        }
        navHost.composable(
            route = "download_records",
        ) { entry ->
            DownloadsRouteContent(navController, authViewModel)(this, entry)
        }
        navHost.composable(
            route = "transaction_records",
        ) { entry ->
            TransactionsRouteContent(navController, authViewModel)(this, entry)
        }
        // unlock_records and play_records switch back to authViewModel first, then navController.
        navHost.composable(
            route = "unlock_records",
        ) { entry ->
            UnlockRecordsContent(authViewModel, navController)(this, entry)
        }
        navHost.composable(
            route = "play_records",
        ) { entry ->
            PlayRecordsContent(authViewModel, navController)(this, entry)
        }
        // Both query arguments are optional, so plain "vip_recharge" matches as well as a route
        // carrying either or both values; an omitted one reads as 0.
        navHost.composable(
            route = "vip_recharge?userCouponId={userCouponId}&pkgId={pkgId}",
            arguments = listOf(
                navArgument("userCouponId", CouponIdArgument),
                navArgument("pkgId", PkgIdArgument),
            ),
        ) { entry ->
            VipRechargeRoute(authViewModel, items, navController).invoke(this, entry)
        }
        // Same optional-query pattern as vip_recharge; either id may be missing and then reads as
        // 0.
        navHost.composable(
            route = "coupon_select?selectedPkgId={selectedPkgId}&currentCouponId={currentCouponId}",
            arguments = listOf(
                navArgument("selectedPkgId", IntNavArgument),
                navArgument("currentCouponId", IntNavArgument),
            ),
        ) { entry ->
            CouponSelectRoute(authViewModel, navController).invoke(this, entry)
        }
        // Back navigates to a fresh "mine" entry.
        navHost.composable(
            route = "coin_recharge",
        ) { entry ->
            CoinRechargeRoute(authViewModel, navController).invoke(this, entry)
        }
        navHost.composable(
            route = "promote_share",
        ) { entry ->
            PromoteShareRoute(authViewModel, navController).invoke(this, entry)
        }
        navHost.composable(
            route = "promote_records",
        ) { entry ->
            PromoteRecordsRouteContent(authViewModel, navController)(this, entry)
        }
        // wallets and withdraw get no isLoggedInState; only mine and the vip and svip contents
        // receive it.
        navHost.composable(
            route = "wallets",
        ) { entry ->
            WalletsRouteContent(authViewModel, navController)(this, entry)
        }
        navHost.composable(
            route = "withdraw",
        ) { entry ->
            WithdrawRouteContent(authViewModel, navController)(this, entry)
        }
        navHost.composable(
            route = "recommend_apps",
        ) { entry ->
            RecommendAppsRouteContent(navController)(this, entry)
        }
        navHost.composable(
            route = "tickets",
        ) { entry ->
            TicketListRouteContent(authViewModel, navController)(this, entry)
        }
        // Like DownloadRoute, these two go through extensions on the builder rather than
        // composable here, each given authViewModel and navController, alongside the "tickets"
        // list route above.
        navHost.TicketSubmitRoute(authViewModel, navController)
        navHost.TicketDetailRoute(authViewModel, navController)
    }
}
