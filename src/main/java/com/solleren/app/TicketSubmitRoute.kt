package com.solleren.app

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.solleren.app.ui.ticket.TicketSubmitScreen

fun NavGraphBuilder.TicketSubmitRoute(
    authViewModel: com.solleren.app.ui.auth.AuthViewModel,
    navController: NavHostController
) {

    // Both submit success and onBack only pop back one entry. The value passed to onSuccess
    // is ignored.
    composable("ticket_submit") { navBackStackEntry ->
        TicketSubmitScreen(
            authViewModel = authViewModel,
            onBack = { navController.popBackStack() },
            onSuccess = { _ ->
                // 提交成功后返回
                navController.popBackStack()
            }
        )
    }
}
