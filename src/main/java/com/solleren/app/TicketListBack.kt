/*
 * Back action from the ticket list that pops down to "mine" and keeps it.
 */
package com.solleren.app

import androidx.navigation.NavHostController

internal class TicketListBack(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.popBackStack("mine", false)
    }
}
