/*
 * Shows the settings dropdown, whose open or closed state lives in a MutableState<Boolean> owned
 * by the caller. The menu is expanded while that state is true, and dismissal goes through an
 * action built around the same state object. The items come from SettingsDropdownContent, which
 * receives that state, the user, the context, the auth view model and the navigation and logout
 * callbacks.
 */
package com.solleren.app.ui.mine

import android.content.Context
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solleren.app.data.User
import com.solleren.app.ui.auth.AuthViewModel

@Composable
internal fun SettingsMenuContent(
    showSettingsMenu: MutableState<Boolean>,
    onNavigateToBindEmail: () -> Unit,
    user: State<User>,
    context: Context,
    authViewModel: AuthViewModel,
    onLogout: () -> Unit
) {
    // The clip and the border use the same 10dp corner shape, so the outline follows the clipped
    // edge. The dismiss action is remembered per state object, so one instance is kept across
    // recompositions.
    DropdownMenu(
        expanded = showSettingsMenu.value,
        onDismissRequest = remember(showSettingsMenu) { HideSettingsMenuAction(showSettingsMenu) },
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(10.dp))
    ) {
        // The returned value is invoked with this, the menu's content scope, so the items are laid
        // out inside the dropdown.
        SettingsDropdownContent(
            showSettingsMenuState = showSettingsMenu,
            onNavigateToBindEmail = onNavigateToBindEmail,
            userState = user,
            context = context,
            authViewModel = authViewModel,
            onLogout = onLogout
        )(this)
    }
}
