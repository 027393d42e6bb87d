/*
 * Builds the account screen as one full-screen column: a top bar, the user section, a member
 * banner and a function grid, stacked in that order with 12 dp gaps. It holds no state, and each
 * click is forwarded to one of the caller's lambdas; the check-in, member and function callbacks
 * default to no-ops.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solleren.app.data.model.User
import com.solleren.app.ui.screens.mine.MineFunctionGrid
import com.solleren.app.ui.screens.mine.MineMemberBanner
import com.solleren.app.ui.screens.mine.MineTopBar
import com.solleren.app.ui.screens.mine.MineUserSection

@Composable
fun MineScreen(
    isLoggedIn: Boolean,
    user: User?,
    onLoginClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onCustomerServiceClick: () -> Unit,
    onCheckinClick: () -> Unit = {},
    onMemberClick: () -> Unit = {},
    onFunctionClick: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, and fillMaxSize and the theme background are
    // appended after it.
    Column(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        MineTopBar(onCheckinClick = onCheckinClick, onServiceClick = onCustomerServiceClick, onSettingsClick = onSettingsClick)
        // Only this section receives isLoggedIn; the banner below gets the same nullable user
        // without that flag.
        MineUserSection(isLoggedIn = isLoggedIn, user = user, onLoginClick = onLoginClick)
        Spacer(modifier = Modifier.height(12.dp))
        MineMemberBanner(user = user, onMemberClick = onMemberClick)
        Spacer(modifier = Modifier.height(12.dp))
        // The grid reports a tap only as a String, which is passed unchanged to onFunctionClick.
        MineFunctionGrid(onFunctionClick = onFunctionClick)
    }
}
