/*
 * Renders the ticket list route by giving TicketListScreen the shared AuthViewModel and three
 * callbacks on one controller. Back pops to "mine", submit pushes "ticket_submit", and a chosen
 * ticket pushes "ticket_detail/" followed by its number.
 */
package com.solleren.app

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.ticket.TicketListScreen

internal class TicketListRouteContent(
    private val authViewModel: AuthViewModel,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // All three callbacks are created anew on each recomposition rather than remembered.
        TicketListScreen(
            authViewModel = authViewModel,
            onBack = TicketListBack(navController),
            onNavigateToSubmit = TicketListToSubmit(navController),
            onNavigateToDetail = TicketDetailNavigation(navController)
        )
    }
}
