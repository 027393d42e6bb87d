/*
 * Shows a settings screen for choosing how many downloads may run at once. On first composition,
 * loadConcurrencyTiers fills the display maximum, the allowed limit, the current selection and the
 * membership tiers through loadTransferSettings, and a spinner shows while isLoading stays true.
 * Each row from 1 to the display maximum is drawn by TransferTierRow. Tapping a row calls
 * selectConcurrency, which rejects values above the allowed limit, saves the choice to the
 * "app_prefs" preferences, passes the new cap to DownloadManager, asks it to pause excess tasks
 * and only then moves the check mark. The top-level selectConcurrency follows the same path for
 * callers that hold state holders.
 */
package com.solleren.app.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.solleren.app.services.DownloadManager
import com.solleren.app.ui.theme.LocalIsDarkTheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The screen owns all of its state locally. Rows can be tapped only after loading finishes,
 * because the list is not composed while isLoading is true.
 */
@Composable
fun TransferSettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember keeps the same DownloadManager instance across recompositions instead of looking it
    // up on every redraw.
    val downloadManager = remember { DownloadManager.getInstance(context) }

    // These starting values match the loader's own defaults. If loadTransferSettings writes
    // nothing, the screen therefore ends up with a limit of 1, a selection of 1 and two rows.
    var isLoading by remember { mutableStateOf(true) }
    var selectedConcurrency by remember { mutableIntStateOf(1) }
    var allowedConcurrency by remember { mutableIntStateOf(1) }
    var displayMaxConcurrency by remember { mutableIntStateOf(2) }
    var tiers by remember { mutableStateOf(listOf<ConcurrencyTier>()) }
    val isDark = LocalIsDarkTheme.current

    // The Unit key runs the load once per entry into composition. The work runs in the remembered
    // scope, which is cancelled when the screen leaves composition.
    LaunchedEffect(Unit) {
        scope.launch {
            loadConcurrencyTiers(
                context = context,
                displayMaxConcurrencyState = { displayMaxConcurrency = it },
                allowedConcurrencyState = { allowedConcurrency = it },
                selectedConcurrencyState = { selectedConcurrency = it },
                tiersState = { tiers = it },
                isLoadingState = { isLoading = it }
            )
        }
    }

    // Persists the chosen limit and applies it to running downloads; values above the allowed limit are ignored
    fun selectConcurrency(tier: Int) {
        // Rows above the limit stay clickable, so this check is what blocks them. For example,
        // with an allowed limit of 2, a tap on row 3 returns here and changes nothing.
        if (tier > allowedConcurrency) return
        scope.launch {
            context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("transfer_selected_concurrent_downloads", tier)
                .apply()

            // The saved value and the manager are updated before the visible selection. If either
            // manager call throws, the check mark stays where it was, but the preference has
            // already been written.
            downloadManager.updateMaxConcurrentDownloads(tier)
            downloadManager.checkAndPauseExcessTasks(tier)
            selectedConcurrency = tier
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(if (isDark) Color.Black else Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 8.dp, top = 6.dp, end = 16.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // A 44dp box around the 24dp icon gives the back action a larger touch target than the
            // icon alone.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clickable { navController.popBackStack() },
                contentAlignment = Alignment.CenterStart
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "返回",
                    modifier = Modifier.size(24.dp),
                    tint = if (isDark) Color.White else Color.Black
                )
            }
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = "传输设置",
                color = if (isDark) Color.White else Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // The whole body area is given to the spinner, so no row exists to be tapped before the
        // limits are known.
        if (isLoading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize()
            ) {
                // The rows are numbered from 1. For example, a display maximum of 3 gives rows 1,
                // 2 and 3 with indexes 0 to 2. A maximum below 1 gives an empty range and no rows.
                itemsIndexed((1..displayMaxConcurrency).toList()) { index, tier ->
                    TransferTierRow(
                        index = index,
                        tier = tier,
                        isDark = isDark,
                        allowedConcurrency = allowedConcurrency,
                        selectedConcurrency = selectedConcurrency,
                        tiers = tiers,
                        displayMaxConcurrency = displayMaxConcurrency,
                        onClick = { selectConcurrency(tier) }
                    )
                }
            }
        }
    }
}

/**
 * Loads the tiers through loadTransferSettings and hands each value to the caller's setter.
 */
internal suspend fun loadConcurrencyTiers(
    context: Context,
    displayMaxConcurrencyState: (Int) -> Unit,
    allowedConcurrencyState: (Int) -> Unit,
    selectedConcurrencyState: (Int) -> Unit,
    tiersState: (List<ConcurrencyTier>) -> Unit,
    isLoadingState: (Boolean) -> Unit
) {
    // loadTransferSettings writes into state holders, so local holders collect its results. They
    // are then copied out through the caller's setters.
    val displayMax = mutableIntStateOf(2)
    val allowed = mutableIntStateOf(1)
    val selected = mutableIntStateOf(1)
    val loadedTiers = mutableStateOf(listOf<ConcurrencyTier>())
    val loading = mutableStateOf(true)
    loadTransferSettings(context, displayMax, allowed, selected, loadedTiers, loading)
    displayMaxConcurrencyState(displayMax.intValue)
    allowedConcurrencyState(allowed.intValue)
    selectedConcurrencyState(selected.intValue)
    tiersState(loadedTiers.value)
    // The loading flag is passed on last, so the other values are already set when the list
    // replaces the spinner.
    isLoadingState(loading.value)
}

/**
 * Same as the screen's selectConcurrency, for callers that hold the limits as state holders.
 */
internal fun selectConcurrency(
    scope: CoroutineScope,
    allowed: MutableIntState,
    context: Context,
    downloadManager: DownloadManager,
    selected: MutableIntState,
    tier: Int
) {
    // This is the same guard as the screen's version, read from the holder at call time. A tap
    // above the current allowed value returns without launching anything.
    if (tier > allowed.intValue) return
    scope.launch {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("transfer_selected_concurrent_downloads", tier)
            .apply()
        downloadManager.updateMaxConcurrentDownloads(tier)
        downloadManager.checkAndPauseExcessTasks(tier)
        // The selection is set only after both manager calls have returned, just as the screen's
        // version does.
        selected.intValue = tier
    }
}

/**
 * One concurrency row: the number, the member tier that unlocks it when above the allowed limit,
 * and a check mark on the selected row. Rows above the allowed limit are dimmed.
 */
@Composable
internal fun TransferTierRow(
    index: Int,
    tier: Int,
    isDark: Boolean,
    allowedConcurrency: Int,
    selectedConcurrency: Int,
    tiers: List<ConcurrencyTier>,
    displayMaxConcurrency: Int,
    onClick: () -> Unit
) {
    // For example, with an allowed limit of 2, rows 1 and 2 are enabled and row 3 is dimmed.
    val enabled = tier <= allowedConcurrency
    val textColor = if (isDark) Color.White else Color.Black
    // The lowest tier whose limit reaches this row names the membership needed for it.
    val requiredTier = if (enabled) null else tiers.firstOrNull { it.max >= tier }
    // A dimmed row still reacts to taps, and the click is rejected inside selectConcurrency.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = "同时下载 $tier 个",
            color = if (enabled) textColor else textColor.copy(alpha = 0.4f),
            fontSize = 16.sp,
            modifier = Modifier.weight(1f)
        )
        if (requiredTier != null) {
            // The label text comes straight from the tier. Tiers marked isSvip use a different
            // label color from the others.
            Text(
                text = requiredTier.label,
                color = if (requiredTier.isSvip) Color(0xFFFFB300) else Color(0xFF2196F3),
                fontSize = 13.sp
            )
        }
        // The check mark follows the stored selection even when that row is dimmed, which can
        // happen if the saved value is above the allowed limit.
        if (tier == selectedConcurrency) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = Color(0xFF2196F3)
            )
        }
    }
}
