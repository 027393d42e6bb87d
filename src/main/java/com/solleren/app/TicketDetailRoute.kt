/*
 * Registers the "ticket_detail/{ticketNo}" destination, passing that path segment and the shared
 * AuthViewModel to TicketDetailScreen, whose back action pops one back-stack entry.
 */
package com.solleren.app

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.solleren.app.ui.ticket.TicketDetailScreen

fun NavGraphBuilder.TicketDetailRoute(
    authViewModel: com.solleren.app.ui.auth.AuthViewModel,
    navController: NavHostController
) {

    // If ticketNo is missing from the arguments bundle, an empty string is passed on rather than
    // null.
    composable(
        "ticket_detail/{ticketNo}",
        arguments = listOf(navArgument("ticketNo") { type = NavType.StringType })
    ) { navBackStackEntry ->
        val ticketNo = navBackStackEntry.arguments?.getString("ticketNo") ?: ""
        TicketDetailScreen(
            ticketNo = ticketNo,
            authViewModel = authViewModel,
            onBack = { navController.popBackStack() }
        )
    }
}
