/*
 * Renders the email-binding screen for its navigation route, giving it the shared AuthViewModel
 * and a back action that pops one back-stack entry.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.BindEmailScreen

/** 绑定邮箱页内容 */
internal class BindEmailRouteContent(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The animation scope and back-stack entry are not used, and a new BindEmailBack is built
        // on every recomposition of this function.
        BindEmailScreen(
            authViewModel,
            BindEmailBack(navController)
        )
    }
}
