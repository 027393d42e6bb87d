/*
 * Opens the detail route with the ticket number placed in the path. For example, "A12" becomes
 * "ticket_detail/A12".
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class TicketDetailNavigation(private val navController: NavHostController) : (String) -> Unit {
    override fun invoke(ticketNo: String) {
        navController.navigate("ticket_detail/$ticketNo")
    }
}
