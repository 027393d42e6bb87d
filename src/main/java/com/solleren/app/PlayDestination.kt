/*
 * Renders the player route, where videoId from the back stack entry decides between popping back
 * and showing PlayScreen. The avatar and SVIP badge callbacks first clear the shared search text
 * and trigger and store the tapped id as the selected category. They then navigate to a category
 * route, while the recharge callbacks push their route on top of the player.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.play.PlayScreen

/** 播放器页：路由参数 videoId 为整数，无效（缺失或为 0）时返回上一页 */
internal class PlayDestination(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController,
    private val marqueeRelatedRecommend: MutableState<String>,
    private val searchText: MutableState<String>,
    private val searchTrigger: MutableState<Int>,
    private val selectedCategoryId: MutableState<Int>,
) {
    @Composable
    operator fun invoke(
        composableScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val idStr = backStackEntry.arguments?.getString("videoId").orEmpty()
        // A missing argument becomes an empty string and, like non-numeric text such as "abc",
        // parses to null, so it falls back to 0.
        val videoId = idStr.toIntOrNull() ?: 0
        if (videoId == 0) {
            // Keyed on the entry, the pop runs once after composition instead of on every
            // recomposition.
            LaunchedEffect(backStackEntry) {
                navController.popBackStack()
            }
        } else {
            val relatedOnly = marqueeRelatedRecommend.value
            PlayScreen(
                videoId = videoId,
                onBack = PopBackStackAction(navController),
                onAvatarTap = { id: Int ->
                    searchText.value = ""
                    searchTrigger.value = 0
                    selectedCategoryId.value = id
                    navController.navigate("vip_category/$id", StartDestinationNavOptions(navController))
                },
                onSvipBadgeNavigate = { pid: Int ->
                    searchText.value = ""
                    searchTrigger.value = 0
                    selectedCategoryId.value = pid
                    navController.navigate("svip_category/$pid") {
                        // The start destination itself stays on the stack, and with saveState and
                        // restoreState both false the SVIP category opens without saved state.
                        popUpTo(navController.graph.findStartDestination().id) { saveState = false }
                        launchSingleTop = true
                        restoreState = false
                    }
                },
                onPlayVipNavigate = { navController.navigate("vip_recharge") },
                onPlayCoinNavigate = { navController.navigate("coin_recharge") },
                relatedRecommendHudMessage = relatedOnly,
                authViewModel = authViewModel,
            )
        }
    }
}
