/*
 * Shows the daily check-in screen, which loads the check-in status once on entry, keeps each field
 * in its own remembered state and offers a sign button, plus a makeup button when makeup is
 * enabled. doSign and doMakeup both run through runCheckinAction. It launches the call on the
 * screen's coroutine scope, holds actionBusy for the length of the call and clears the previous
 * error first. On success they copy only the fields the server returned into the shared states and
 * refresh the user through authViewModel, so the list and the buttons recompose from the new
 * values.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.data.CheckinReward
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Daily check-in: streak progress, reward tiers, sign today and make up a missed day of this month. */
@Composable
fun CheckinScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // Starts true so the spinner shows before the first response arrives.
    val isLoading = remember { mutableStateOf(true) }
    // True while a sign or makeup call is running; both buttons read it to disable themselves.
    val actionBusy = remember { mutableStateOf(false) }
    // Null means no error; each action resets it to null before its call.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val totalDays = remember { mutableStateOf(0) }
    val todaySigned = remember { mutableStateOf(false) }
    val today = remember { mutableStateOf("") }
    val streakDays = remember { mutableStateOf(0) }
    val rewards = remember { mutableStateOf<List<CheckinReward>>(emptyList()) }
    // makeupEnabled decides whether the makeup button exists at all, canMakeup whether it can be
    // tapped, and makeupCost goes to its label.
    val makeupEnabled = remember { mutableStateOf(false) }
    val canMakeup = remember { mutableStateOf(false) }
    val makeupCost = remember { mutableStateOf(0) }

    // Keyed on Unit, so it runs once each time the screen enters composition and not on
    // recomposition; leaving and coming back loads again.
    LaunchedEffect(Unit) {
        isLoading.value = true
        try {
            val res = RetrofitClient.apiService.getCheckinStatus()
            if (res.success) {
                totalDays.value = res.totalDays
                todaySigned.value = res.todaySigned
                // Optional fields that are missing fall back to "", empty, false or 0, so a
                // response without makeupEnabled hides the makeup button.
                today.value = res.today ?: ""
                streakDays.value = res.streakDays
                rewards.value = res.rewards ?: emptyList()
                makeupEnabled.value = res.makeupEnabled ?: false
                canMakeup.value = res.canMakeup ?: false
                makeupCost.value = res.makeupCost ?: 0
            } else {
                // On a non-success answer the other states keep their defaults, so the screen
                // shows 0 days under the error text.
                errorMessage.value = res.message ?: "加载失败"
            }
        } catch (e: Exception) {
            errorMessage.value = "加载失败: ${e.message}"
        } finally {
            // Cleared in finally, so a thrown error replaces the spinner with the screen instead
            // of leaving it spinning.
            isLoading.value = false
        }
    }

    RecordsScaffold("每日签到", onBack) {
        // The spinner is centred through the BoxScope that RecordsScaffold hands to its content.
        if (isLoading.value) {
            CircularProgressIndicator(color = MineColors.Primary, modifier = Modifier.align(Alignment.Center))
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                // weight(1f) gives the list only the height left over, which keeps the error text
                // and the button row pinned below it.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = CheckinScreenLazyColumn(
                        rewards, streakDays, todaySigned, makeupEnabled, canMakeup, scope, actionBusy,
                        authViewModel, errorMessage, isLoading, totalDays, today, makeupCost,
                    )
                )
                // Load failures and action failures both land here, between the list and the
                // buttons.
                errorMessage.value?.let {
                    Text(it, color = MineColors.Error, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    val signClick = SignClick(todaySigned, scope, actionBusy, authViewModel, errorMessage, isLoading, totalDays, today, streakDays, rewards, makeupEnabled, canMakeup, makeupCost)
                    val signLabel = SignButtonLabel(todaySigned, actionBusy)
                    // If todaySigned is true, the button stays disabled whatever actionBusy says,
                    // so a day can only be signed once from this screen.
                    Button(
                        onClick = signClick,
                        enabled = !todaySigned.value && !actionBusy.value,
                        modifier = Modifier.weight(1f).height(44.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = MineColors.Primary)
                    ) { signLabel(this) }
                    // With makeup disabled, the sign button is the row's only weighted child and
                    // takes the full width.
                    if (makeupEnabled.value) {
                        val makeupClick = MakeupClick(scope, actionBusy, authViewModel, errorMessage, isLoading, totalDays, todaySigned, today, streakDays, rewards, makeupEnabled, canMakeup, makeupCost)
                        val makeupLabel = MakeupButtonLabel(makeupCost)
                        OutlinedButton(
                            onClick = makeupClick,
                            enabled = canMakeup.value && !actionBusy.value,
                            modifier = Modifier.weight(1f).height(44.dp)
                        ) { makeupLabel(this) }
                    }
                }
            }
        }
    }
}

/** Streak, total days and today's state. */
@Composable
internal fun CheckinProgressCard(streakDays: Int, totalDays: Int, todaySigned: Boolean, todayDate: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(MineColors.Surface, RoundedCornerShape(12.dp))
            .padding(16.dp)
    ) {
        Text("已连续签到 $streakDays 天", color = MineColors.TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text("累计签到 $totalDays 天", color = MineColors.TextSecondary, fontSize = 13.sp)
        Spacer(Modifier.height(4.dp))
        Text(
            "$todayDate ${if (todaySigned) "今日已签到" else "今日未签到"}",
            color = if (todaySigned) MineColors.Success else MineColors.Warning,
            fontSize = 13.sp
        )
    }
}

/** One reward tier; reached tiers are highlighted, the current one framed. */
@Composable
internal fun TierCard(reward: CheckinReward, isReached: Boolean, isCurrent: Boolean) {
    // Reached tiers get the darker surface and the current tier gets a Primary border; the other
    // tiers get a transparent border, so they show no frame.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (isReached) MineColors.SurfaceDark else MineColors.Surface, RoundedCornerShape(10.dp))
            .border(1.dp, if (isCurrent) MineColors.Primary else Color.Transparent, RoundedCornerShape(10.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("连签${reward.dayNumber}天", color = MineColors.TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Shows the name if present, else the value, else nothing.
        Text(reward.rewardName ?: reward.rewardValue ?: "", color = if (isReached) MineColors.Primary else MineColors.TextSecondary, fontSize = 13.sp)
    }
}

/** Runs one check-in call unless another is busy: clears the error first, shows a thrown failure after failText, frees the buttons at the end. */
private fun runCheckinAction(
    scope: CoroutineScope,
    actionBusy: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    failText: String,
    call: suspend () -> Unit
) {
    // A tap while a call is running returns here and launches nothing.
    if (actionBusy.value) return
    scope.launch {
        // The busy flag is set inside the coroutine, so the buttons disable once it starts.
        actionBusy.value = true
        // Clearing first stops an older failure's text from staying next to a new attempt.
        errorMessage.value = null
        try {
            call()
        } catch (e: Exception) {
            // A thrown failure reads as failText, a colon, then the exception message.
            errorMessage.value = "$failText: ${e.message}"
        } finally {
            // Runs on success, failure and throw alike, so the buttons always come back.
            actionBusy.value = false
        }
    }
}

/** Signs today; on success the screen takes the new status and the user is refreshed, so the reward reaches the balance. */
internal fun doSign(
    scope: CoroutineScope,
    actionBusy: MutableState<Boolean>,
    authViewModel: AuthViewModel,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    totalDays: MutableState<Int>,
    todaySigned: MutableState<Boolean>,
    today: MutableState<String>,
    streakDays: MutableState<Int>,
    rewards: MutableState<List<CheckinReward>>,
    makeupEnabled: MutableState<Boolean>,
    canMakeup: MutableState<Boolean>,
    makeupCost: MutableState<Int>
) {
    runCheckinAction(scope, actionBusy, errorMessage, "签到失败") {
        val res = RetrofitClient.apiService.checkinSign()
        if (res.success) {
            // Each field is written only when the response carries it; omitted fields keep their
            // previous values.
            res.totalDays?.let { totalDays.value = it }
            // A successful sign with no todaySigned in the response counts as signed.
            todaySigned.value = res.todaySigned ?: true
            res.today?.let { today.value = it }
            res.streakDays?.let { streakDays.value = it }
            res.rewards?.let { rewards.value = it }
            res.makeupEnabled?.let { makeupEnabled.value = it }
            res.canMakeup?.let { canMakeup.value = it }
            res.makeupCost?.let { makeupCost.value = it }
            authViewModel.refreshUser()
        } else {
            // A refused sign that the server flags as already signed still marks today as signed,
            // which disables the sign button while the message is shown.
            if (res.alreadySigned == true) todaySigned.value = true
            errorMessage.value = res.message ?: "签到失败"
        }
    }
}

/** Makes up the latest missed day of this month (the server picks it); the cost is taken from the balance. */
internal fun doMakeup(
    scope: CoroutineScope,
    actionBusy: MutableState<Boolean>,
    authViewModel: AuthViewModel,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    totalDays: MutableState<Int>,
    todaySigned: MutableState<Boolean>,
    today: MutableState<String>,
    streakDays: MutableState<Int>,
    rewards: MutableState<List<CheckinReward>>,
    makeupEnabled: MutableState<Boolean>,
    canMakeup: MutableState<Boolean>,
    makeupCost: MutableState<Int>
) {
    runCheckinAction(scope, actionBusy, errorMessage, "补签失败") {
        val res = RetrofitClient.apiService.checkinMakeup()
        if (res.success) {
            res.totalDays?.let { totalDays.value = it }
            // Unlike doSign, this does not assume today becomes signed; it changes only if the
            // response says so.
            res.todaySigned?.let { todaySigned.value = it }
            res.today?.let { today.value = it }
            res.streakDays?.let { streakDays.value = it }
            // Null entries in the returned list are dropped before it is stored.
            res.rewards?.let { list -> rewards.value = list.filterNotNull() }
            res.makeupEnabled?.let { makeupEnabled.value = it }
            res.canMakeup?.let { canMakeup.value = it }
            res.makeupCost?.let { makeupCost.value = it }
            authViewModel.refreshUser()
        } else {
            errorMessage.value = res.message ?: "补签失败"
        }
    }
}
