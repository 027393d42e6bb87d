/*
 * Shows a two-tab screen: tab 0 lists the download tasks held by the shared DownloadManager, and
 * tab 1 shows the unlock list. All tab, multi-select and selection state lives here and is passed
 * down, so each child list reports changes only through callbacks that write back into this state.
 * The top bar switches between a tab switcher with a menu and a multi-select bar with Done and
 * Select all. Select all fills the task ids directly from the collected tasks. For the unlock tab
 * it instead bumps a counter that is handed to the child.
 */
package com.solleren.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.solleren.app.R
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.theme.localIsDarkTheme

/**
 * isLoggedIn and token reach only the unlock tab, while navController and onOfflinePlayClick are
 * forwarded to both tabs unchanged.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncScreen(
    navController: NavController,
    isLoggedIn: Boolean,
    token: String? = null,
    onOfflinePlayClick: (Int) -> Unit = {}
) {
    // Holds 0 for the download tab and 1 for the unlock tab; the when below has no branch for
    // other values, and only the two tab buttons write it.
    var mainTab by remember { mutableStateOf(0) }
    // One flag serves both tabs. The tab buttons exist only in the normal bar, so the tab cannot
    // change while this is true.
    var isMultiSelectMode by remember { mutableStateOf(false) }
    // Task and unlock selections are kept apart so each list keeps its own ids; both are emptied
    // whenever multi-select is entered from the menu or left through Done.
    var selectedTaskIds by remember { mutableStateOf(setOf<Int>()) }
    var selectedUnlockIds by remember { mutableStateOf(setOf<Int>()) }
    // Opened by the menu icon and closed on dismiss or after a menu item is chosen.
    var showMenu by remember { mutableStateOf(false) }
    // Each change asks the unlock list to select all of its items
    var unlockSelectAllTrigger by remember { mutableIntStateOf(0) }
    // The increment gives the child a new trigger value each time, for example 0 becomes 1 after
    // the first tap and 2 after the second, so repeated taps are each seen as a fresh request.
    val onRequestUnlockSelectAll: () -> Int = { unlockSelectAllTrigger++ }

    val isDark = localIsDarkTheme.current
    val context = LocalContext.current
    // remember keeps the instance from getInstance across recompositions instead of looking it up
    // on every one.
    val downloadManager = remember { DownloadManager.getInstance(context) }
    // Recomposes this screen whenever the tasks flow emits; the current list is what Select all
    // reads on the download tab.
    val tasks by downloadManager.tasks.collectAsState()

    Scaffold(
        topBar = {
            if (isMultiSelectMode) {
                // Multi-select bar: Done clears both selections before leaving the mode, so the
                // next session starts empty.
                TopAppBar(
                    title = {
                        Text(
                            stringResource(R.string.sync_multi_select),
                            fontWeight = FontWeight.Bold,
                            color = if (isDark) Color.White else Color.Black
                        )
                    },
                    navigationIcon = {
                        TextButton(onClick = {
                            selectedTaskIds = emptySet()
                            selectedUnlockIds = emptySet()
                            isMultiSelectMode = false
                        }) { Text(stringResource(R.string.device_profile_done), fontWeight = FontWeight.Bold, color = if (isDark) Color.White else Color.Black) }
                    },
                    actions = {
                        TextButton(onClick = {
                            if (mainTab == 0) {
                                // Replaces the selection with every task id currently collected;
                                // the result is a set, so any repeated ids appear once.
                                selectedTaskIds = tasks.map { it.id }.toSet()
                            } else {
                                // This screen holds no list of unlock items, so it cannot build
                                // the id set itself and only signals the unlock list through the
                                // trigger.
                                onRequestUnlockSelectAll()
                            }
                        }) {
                            Text(
                                stringResource(R.string.sync_select_all),
                                fontWeight = FontWeight.Bold
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = if (isDark) Color.Black else Color.White
                    )
                )
            } else {
                // Normal bar: the tab buttons bold the label of the tab that matches mainTab.
                TopAppBar(
                    title = {
                        Row {
                            TextButton(onClick = { mainTab = 0 }) {
                                Text(
                                    stringResource(R.string.sync_tab_svip_cached),
                                    fontWeight = if (mainTab == 0) FontWeight.Bold else FontWeight.Normal,
                                    color = if (isDark) Color.White else Color.Black
                                )
                            }
                            TextButton(onClick = { mainTab = 1 }) {
                                Text(
                                    stringResource(R.string.sync_tab_online_unlocked),
                                    fontWeight = if (mainTab == 1) FontWeight.Bold else FontWeight.Normal,
                                    color = if (isDark) Color.White else Color.Black
                                )
                            }
                        }
                    },
                    actions = {
                        Box {
                            // Only opens the menu; the Box keeps the dropdown anchored to this
                            // icon.
                            IconButton(onClick = { showMenu = true }) {
                                Icon(
                                    imageVector = Icons.Outlined.Menu,
                                    contentDescription = stringResource(id = R.string.cd_menu),
                                    tint = if (isDark) Color.White else Color.Black
                                )
                            }
                            // The dark background colour is applied through the modifier, so it
                            // overrides the menu's default surface.
                            DropdownMenu(
                                expanded = showMenu,
                                onDismissRequest = { showMenu = false },
                                modifier = Modifier.background(if (isDark) Color(0xFF2C2C2E) else Color.White)
                            ) {
                                // Clears both selections before turning the mode on, so ids picked
                                // in an earlier session do not reappear.
                                DropdownMenuItem(
                                    text = { Text(stringResource(R.string.sync_multi_select), color = if (isDark) Color.White else Color.Black) },
                                    onClick = {
                                        selectedTaskIds = emptySet()
                                        selectedUnlockIds = emptySet()
                                        isMultiSelectMode = true
                                        showMenu = false
                                    }
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = if (isDark) Color.Black else Color.White
                    )
                )
            }
        },
        containerColor = if (isDark) Color(0xFF121212) else Color(0xFFF5F5F5)
    ) { paddingValues ->
        when (mainTab) {
            0 -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The dismiss callback does the same as Done but clears only the task ids, leaving
                // any unlock selection as it was.
                DownloadListScreen(
                    isMultiSelectMode = isMultiSelectMode,
                    selectedItems = selectedTaskIds,
                    onSelectionChanged = { selectedTaskIds = it },
                    onSelectionDismissed = {
                        isMultiSelectMode = false
                        selectedTaskIds = emptySet()
                    },
                    navController = navController,
                    onOfflinePlayClick = onOfflinePlayClick
                )
            }
            1 -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Receives the trigger counter along with the login state and token; its exit
                // callback clears only the unlock ids.
                UnlockListScreen(
                    isMultiSelectMode = isMultiSelectMode,
                    selectedUnlockIds = selectedUnlockIds,
                    onSelectionChanged = { selectedUnlockIds = it },
                    onExitMultiSelectMode = {
                        isMultiSelectMode = false
                        selectedUnlockIds = emptySet()
                    },
                    isLoggedIn = isLoggedIn,
                    token = token,
                    navController = navController,
                    selectAllTrigger = unlockSelectAllTrigger,
                    onOfflinePlayClick = onOfflinePlayClick
                )
            }
        }
    }
}
