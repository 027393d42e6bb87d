/*
 * Builds the lazy-list content for a check-in screen: a progress card, a section header, then one
 * tier card per reward. Each item reads the current value of the MutableState holders passed in.
 * Those reads happen while the items compose, so changes to those states recompose the affected
 * items.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.solleren.app.data.CheckinReward
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.theme.TextPrimary
import kotlinx.coroutines.CoroutineScope

/**
 * Implementing Function1<LazyListScope, Unit> lets an instance be passed wherever a LazyColumn
 * content lambda is expected.
 */
internal class CheckinScreenLazyColumn(
    val rewardsState: MutableState<List<CheckinReward>>,
    val streakDaysState: MutableState<Int>,
    val todaySignedState: MutableState<Boolean>,
    val makeupEnabledState: MutableState<Boolean>,
    val canMakeupState: MutableState<Boolean>,
    val coroutineScope: CoroutineScope,
    val actionBusyState: MutableState<Boolean>,
    val authViewModel: AuthViewModel,
    val errorMessageState: MutableState<String?>,
    val isLoadingState: MutableState<Boolean>,
    val totalDaysState: MutableState<Int>,
    val todayState: MutableState<String>,
    val makeupCostState: MutableState<Int>,
) : Function1<LazyListScope, Unit> {
    /**
     * Items are emitted in call order, so the progress card always sits above the header and the
     * tier cards.
     */
    override fun invoke(list: LazyListScope) {
        // 签到进度
        list.item {
            CheckinProgressCard(
                streakDays = streakDaysState.value,
                totalDays = totalDaysState.value,
                todaySigned = todaySignedState.value,
                todayDate = todayState.value,
            )
        }

        // 档位信息
        list.item {
            Text(
                text = "连签奖励档位",
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
                color = TextPrimary,
            )
        }

        // 档位卡片
        list.items(rewardsState.value) { reward ->
            val reached = streakDaysState.value >= reward.dayNumber
            // With a streak of 5, a reward at dayNumber 3 is reached but not current, one at 5 is
            // reached and current, and one at 7 is neither.
            TierCard(
                reward = reward,
                isReached = reached,
                isCurrent = streakDaysState.value == reward.dayNumber,
            )
        }
    }
}
