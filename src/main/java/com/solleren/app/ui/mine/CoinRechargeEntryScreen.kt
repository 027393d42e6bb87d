/*
 * Shows the coin recharge page. On entry it loads the coin plans and then the payment methods,
 * preselecting the first of each, and hands the states to CoinRechargeEntryItems, which builds the
 * list. The error text uses "" to mean no error and appears above the list only when non-empty.
 * The small helpers at the end read or write a state's value when they are called.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.CoinPlanItem
import com.solleren.app.data.PaymentMethod
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel

/**
 * 金币充值页：加载金币套餐和支付方式，下单后在浏览器打开支付页。
 */
@Composable
fun CoinRechargeEntryScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // Starts as null until the view model's flow emits a user.
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val plans = remember { mutableStateOf<List<CoinPlanItem>>(emptyList()) }
    val selectedAmount = remember { mutableStateOf<Double?>(null) }
    val paymentMethods = remember { mutableStateOf<List<PaymentMethod>>(emptyList()) }
    val payType = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }

    // Both requests share one try, so a thrown error on the plans request skips the payment
    // methods request; a non-success answer for payment methods leaves that list empty and sets no
    // error text.
    LaunchedEffect(Unit) {
        try {
            val resp = RetrofitClient.apiService.getCoinPlans()
            if (resp.success) {
                plans.value = resp.plans
                // Preselects the first plan's amount only if nothing is selected yet, and leaves
                // null when the list is empty.
                if (selectedAmount.value == null) selectedAmount.value = resp.plans.firstOrNull()?.amount
            } else {
                setErrorMessage(errorMessage, resp.message ?: "获取充值套餐失败")
            }
            val methods = RetrofitClient.apiService.getPaymentMethods()
            if (methods.success) {
                paymentMethods.value = methods.methods
                // Defaults to the first method's code, or "" when there are no methods.
                if (payType.value.isEmpty()) payType.value = methods.methods.firstOrNull()?.code ?: ""
            }
        } catch (e: Exception) {
            setErrorMessage(errorMessage, "网络错误: ${e.message}")
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("金币充值", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { CoinRechargeBackArrow(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFF0A0A0A))) {
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MineColors.Error, fontSize = 13.sp, modifier = Modifier.padding(16.dp, 8.dp))
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = CoinRechargeEntryItems(
                    plans, selectedAmount, paymentMethods, payType, user, coroutineScope, context, errorMessage
                )
            )
        }
    }
}

/**
 * These read .value at call time, so a lambda that calls them later sees the current value, not
 * the one from composition.
 */
internal fun selectedUser(state: State<User?>): User? = state.value

internal fun selectedAmountValue(state: MutableState<Double?>): Double? = state.value

internal fun selectedPayType(state: MutableState<String>): String = state.value

internal fun setErrorMessage(state: MutableState<String>, value: String) {
    state.value = value
}
