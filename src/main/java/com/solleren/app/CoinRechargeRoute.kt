/*
 * Composable route body for coin recharge: shows CoinRechargeEntryScreen with the shared
 * AuthViewModel and wires its back button to CoinRechargeBackAction, which returns to mine.
 */
package com.solleren.app

import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.CoinRechargeEntryScreen

/**
 * 金币充值页面
 */
internal class CoinRechargeRoute(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        val context = LocalContext.current
        val activity = context as? ComponentActivity
        // A fresh CoinRechargeBackAction is built on each recomposition; it holds only
        // navController, so every instance behaves the same.
        CoinRechargeEntryScreen(
            authViewModel = authViewModel,
            onBack = CoinRechargeBackAction(navController)
        )
    }
}
