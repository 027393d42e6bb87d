/*
 * Shows the commission records earned from recharges by the user's referred users, loading only
 * page 1 from getPromoteRecords once a user id is known. Three remembered states drive the body:
 * loading, error and records. They are checked in that order, so a spinner wins over an error and
 * an error wins over the empty message. PromoteRecordContent draws each record as a
 * name-and-commission line, the order type and amount, and the creation time.
 */
package com.solleren.app.ui.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solleren.app.data.PromoteRecordItem
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.BackArrowButton

/**
 * 推广记录页：下级充值带来的佣金记录（第一页）。
 */
@Composable
fun PromoteRecordsEntryScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val records = remember { mutableStateOf<List<PromoteRecordItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }

    // The effect is keyed on the id, so a new user reruns the request. With no user it returns at
    // once and loading stays true, so the spinner stays up.
    LaunchedEffect(user?.id) {
        val uid = user?.id ?: return@LaunchedEffect
        try {
            val resp = RetrofitClient.apiService.getPromoteRecords(uid, 1)
            // A failed response that carries no message falls back to a fixed text.
            if (resp.success) records.value = resp.items else error.value = resp.message ?: "获取推广记录失败"
        } catch (e: Exception) {
            error.value = "网络错误: ${e.message}"
        } finally {
            // finally clears loading after a success, a failed response or an exception alike, so
            // the when below can move on to the error or the records.
            loading.value = false
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("推广记录", color = Color.White, fontWeight = FontWeight.Bold) },
                navigationIcon = { BackArrowButton(tint = Color.White, onClick = onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MineColors.Surface)
            )
        },
        containerColor = Color(0xFF0A0A0A)
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp).background(Color(0xFF0A0A0A))) {
            when {
                loading.value -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = MineColors.Primary)
                // MutableState.value is an interface property, so Kotlin cannot smart-cast it
                // after the null check. The elvis gives Text a non-null String.
                error.value != null -> Text(error.value ?: "", color = MineColors.TextSecondary, modifier = Modifier.align(Alignment.Center))
                records.value.isEmpty() -> Text("暂无推广记录", color = MineColors.TextSecondary, modifier = Modifier.align(Alignment.Center))
                else -> PromoteRecordsLazyColumnContent(records)
            }
        }
    }
}

/** 一条推广记录：下级用户、订单类型与金额、佣金、时间 */
@Composable
internal fun PromoteRecordContent(item: PromoteRecordItem) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(item.childUserName, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            // The commission always shows with a leading "+¥". The number is whatever formatAmount
            // returns.
            Text("+¥${formatAmount(item.amount)}", color = Color(0xFF22C55E), fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Text("${item.orderTypeText} ¥${formatAmount(item.orderAmount)}", color = Color(0xFF9CA3AF), fontSize = 12.sp)
        Text(item.createdAt, color = Color(0xFF6B7280), fontSize = 12.sp)
    }
}
