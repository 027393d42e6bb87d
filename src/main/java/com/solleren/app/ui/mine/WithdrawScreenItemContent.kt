/*
 * Builds the header item of a lazy withdraw list from state holders that its caller owns and
 * passes in. Each call checks the loading flag first: while it is true, only a centred spinner is
 * shown. Otherwise a column stacks any error and success messages, the balance card, and then
 * either a hint to add wallets or the withdraw form. The form gets the holders themselves, along
 * with scope and user, rather than copies of their values. Because the item reads the holders'
 * values during composition, a change to any of them recomposes it.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.User
import com.solleren.app.data.WithdrawalRecord

import kotlinx.coroutines.CoroutineScope

/**
 * Header item of the withdraw list: a loading indicator, or the messages, balance card,
 * withdraw form (or a hint to add wallets) and the title of the records section.
 */
internal class WithdrawScreenItemContent(
    private val isLoading: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val successMessage: MutableState<String?>,
    private val balance: MutableState<String>,
    private val minWithdrawAmount: MutableState<Double>,
    private val availableMethods: MutableState<List<String>>,
    private val onNavigateToWallets: () -> Unit,
    private val amount: MutableState<String>,
    private val selectedMethod: MutableState<String?>,
    private val scope: CoroutineScope,
    private val user: State<User?>,
    private val showSuccessDialog: MutableState<Boolean>,
    private val records: MutableState<List<WithdrawalRecord>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading isLoading.value here subscribes this item, so clearing the flag swaps the
        // spinner for the full content on the next recomposition.
        if (isLoading.value) {
            Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = AppColors.Primary)
            }
        } else {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A null message draws nothing, and both messages can show together, with the
                // error above the success.
                errorMessage.value?.let { msg -> Text(text = msg, color = MineColors.Error, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp)) }
                successMessage.value?.let { msg -> Text(text = msg, color = AppColors.Success, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp)) }
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = cardColors()) { WithdrawBalanceContent(balance, minWithdrawAmount) }
                Spacer(modifier = Modifier.height(12.dp))
                // The form is composed only when at least one method exists; with an empty list,
                // the wallet hint and onNavigateToWallets take its place.
                if (availableMethods.value.isEmpty()) {
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = cardColors()) { WithdrawEmptyMethodsContent(onNavigateToWallets) }
                } else {
                    // The form gets the MutableState objects, not snapshots, so it reads their
                    // current values and can write to them.
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp), colors = cardColors()) { WithdrawFormContent(amount, availableMethods, selectedMethod, scope, user, successMessage, errorMessage, showSuccessDialog, balance, records) }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // This heading is fixed text, and this item renders no records below it.
                Text(text = "\u6700\u8fd1\u63d0\u73b0\u8bb0\u5f55", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
