/*
 * Lists the signed-in user's support tickets as tappable cards. The current user from
 * AuthViewModel drives loading: once a user is known, TicketViewModel loads that user's tickets.
 * The screen collects the view model's tickets and isLoading flows to choose between a spinner, an
 * empty message and the list. Navigation goes out through the caller's callbacks, with the ticket
 * number as the key for the detail screen.
 */
package com.solleren.app.ui.ticket

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.AppLoadingIndicator
import com.solleren.app.ui.common.BackArrowButton

/**
 * 我的工单：the signed-in user's tickets from TicketViewModel.loadTickets; a row opens its detail,
 * the top-bar + opens the submit form.
 */
@Composable
fun TicketListScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onNavigateToSubmit: () -> Unit,
    onNavigateToDetail: (String) -> Unit
) {
    // viewModel() scopes the TicketViewModel to the nearest ViewModelStoreOwner, so it survives
    // recomposition and configuration changes.
    val viewModel: TicketViewModel = viewModel()
    // The initial null means the first frame has no user, so no load runs until the flow emits
    // one.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val tickets by viewModel.tickets.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()

    // Keyed on user: a change from user A to user B cancels the running effect and loads B's
    // tickets, while null loads nothing.
    LaunchedEffect(user) {
        user?.let { viewModel.loadTickets(it.id) }
    }

    // Scaffold reserves room for the top bar and passes it as padding, which the Box applies so
    // the content starts below the bar.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = TicketListTexts.Title,
                navigationIcon = { BackArrowButton(tint = Color(0xFFF5F5F5), onClick = onBack) },
                actions = { IconButton(onClick = onNavigateToSubmit, content = TicketListTexts.SubmitIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF0e0e0e))
            )
        },
        containerColor = Color(0xFF0e0e0e)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The spinner shows only when nothing is displayed yet; a reload while tickets are
            // already listed keeps the list on screen.
            if (isLoading && tickets.isEmpty()) {
                AppLoadingIndicator(modifier = Modifier.fillMaxSize())
            } else if (tickets.isEmpty()) {
                // Any empty list while isLoading is false lands here, whether or not a load has
                // run.
                Text("你还没有提交过工单", color = Color(0xFF808080), modifier = Modifier.align(Alignment.Center))
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys tie each card to its ticketNo across reloads; LazyColumn throws if two
                    // tickets share a ticketNo.
                    items(tickets, key = { it.ticketNo }) { ticket ->
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color(0xFF1A1A1A), RoundedCornerShape(8.dp))
                                .clickable { onNavigateToDetail(ticket.ticketNo) }
                                .padding(12.dp)
                        ) {
                            Text(ticket.title, color = Color(0xFFF5F5F5), fontSize = 15.sp)
                            // Shows the last reply time when present, otherwise the creation time,
                            // as the values stand with no formatting.
                            Text("${ticket.ticketNo}  ${ticket.lastRepliedAt ?: ticket.createdAt}", color = Color(0xFF808080), fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
