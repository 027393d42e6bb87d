/*
 * Pushes the "ticket_submit" route on top of the ticket list.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class TicketListToSubmit(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate("ticket_submit")
    }
}
