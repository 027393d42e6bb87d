/*
 * Draws a top-bar menu button whose dropdown either switches the screen into multi-select mode or
 * navigates to the transfer_settings route. All state lives in MutableState objects owned by the
 * caller, so writes here recompose whoever reads them. The button sets showMenu to true and the
 * dropdown's expansion follows it. Dismissal and both items set it back to false. isDark only
 * picks colours.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.ui.res.stringResource
import com.solleren.app.R
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

class TopBarActions(
    private val showMenu: MutableState<Boolean>,
    private val isDark: Boolean,
    private val isMultiSelectMode: MutableState<Boolean>,
    private val selectedTaskIds: MutableState<Set<Int>>,
    private val selectedUnlockIds: MutableState<Set<Int>>,
    private val navController: NavController
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            IconButton(onClick = { openMenu(showMenu) }) {
                menuIcon(isDark)
            }
            DropdownMenu(
                expanded = showMenu.value,
                onDismissRequest = { dismissMenu(showMenu) },
                modifier = Modifier.background(if (isDark) Color(0xFF2A2A2A) else Color.White, shape = RoundedCornerShape(8.dp))
            ) {
                val menuTextColor = if (isDark) Color.White else Color.Black
                DropdownMenuItem(
                    text = { Text("多选", color = menuTextColor) },
                    onClick = { showMenu.value = false; isMultiSelectMode.value = true; selectedTaskIds.value = emptySet(); selectedUnlockIds.value = emptySet() },
                    leadingIcon = { Icon(Icons.Outlined.FolderOpen, contentDescription = null, tint = menuTextColor) }
                )

                DropdownMenuItem(
                    text = { Text("传输设置", color = menuTextColor) },
                    onClick = { showMenu.value = false; navController.navigate("transfer_settings") },
                    leadingIcon = { Icon(Icons.Outlined.Settings, contentDescription = null, tint = menuTextColor) }
                )
            }
        }
    }
}

/**
 * These helpers only write showMenu, which the DropdownMenu reads as its expanded flag.
 */
private fun openMenu(showMenu: MutableState<Boolean>) { showMenu.value = true }

private fun dismissMenu(showMenu: MutableState<Boolean>) { showMenu.value = false }

/** The menu icon of the Sync top bar (as SyncScreen draws it). */
@Composable
private fun menuIcon(isDark: Boolean) {
    // The tint follows isDark like the menu items, and the content description comes from the
    // cd_menu string resource.
    Icon(
        imageVector = Icons.Outlined.Menu,
        contentDescription = stringResource(id = R.string.cd_menu),
        tint = if (isDark) Color.White else Color.Black
    )
}
