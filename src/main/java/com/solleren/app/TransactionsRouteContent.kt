/*
 * Renders the transaction-records screen with the shared AuthViewModel and a back action that
 * returns to the "mine" entry.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.mine.MyTransactionRecordsScreen

/** 交易记录内容 */
internal class TransactionsRouteContent(
    private val navController: NavHostController,
    private val authViewModel: AuthViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The scope and entry parameters are unused, and TransactionsBack is rebuilt on each
        // recomposition.
        MyTransactionRecordsScreen(
            authViewModel,
            TransactionsBack(navController)
        )
    }
}
