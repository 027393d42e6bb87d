/*
 * Shows one downloadable resource for the given downloadId. It covers cover, type label, price,
 * file stats, a favourite toggle, an unlock dialog and a login prompt. All screen state lives in
 * remembered mutableStates: load() fills detail on success or errorMessage on failure, and the UI
 * reads one snapshot of detail per composition. Favourite toggling and unlocking need a signed-in
 * user; without one they open AuthDialog instead. The unlock dialog compares the user's balance
 * with the price to choose between unlocking and recharging.
 */
package com.solleren.app.ui.download

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import coil.compose.AsyncImage
import com.solleren.app.data.DownloadDetail
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthActivity
import com.solleren.app.ui.auth.AuthDialog
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.theme.AixvTheme
import kotlinx.coroutines.launch

/** 下载资源详情页：extra "downloadId"；返回即 finish。 */
class DownloadDetailActivity : ComponentActivity() {
    /**
     * Activity-scoped, so the same AuthViewModel feeds both the current user and AuthDialog and
     * outlives configuration changes.
     */
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields 0, which is still sent as the id in load().
        val downloadId = intent.getIntExtra("downloadId", 0)
        setContent {
            AixvTheme {
                DownloadDetailScreen(downloadId, authViewModel, onBack = { finish() })
            }
        }
    }
}

@Composable
fun DownloadDetailScreen(downloadId: Int, authViewModel: AuthViewModel, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    val userRepository = remember { UserRepository(context) }
    // Starts as null, so the first load may go out with user id 0 before the signed-in user is
    // emitted. The keyed effect below then loads again with the real id.
    val user = authViewModel.currentUser.collectAsState(initial = null)
    // Stays null until a load succeeds. Later failures only set errorMessage, so the last good
    // detail stays on screen.
    val detail = remember { mutableStateOf<DownloadDetail?>(null) }
    // The empty string means no error, and the error text is only drawn when it is non-empty.
    val errorMessage = remember { mutableStateOf("") }
    val showAuthDialog = remember { mutableStateOf(false) }
    val showUnlockDialog = remember { mutableStateOf(false) }
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // Runs in the composition's scope, so a request still in flight is cancelled when the screen
    // leaves composition. Results only write the two state holders, and recomposition does the
    // rest.
    fun load() {
        scope.launch {
            try {
                // A signed-out user is sent as id 0.
                val response = RetrofitClient.apiService.getDownloadDetail(downloadId, user.value?.id ?: 0)
                val download = response.download
                // Both the flag and a non-null download are required. A success response without a
                // download takes the error branch with the server message or 加载失败.
                if (response.success && download != null) {
                    // The old error is cleared before the new detail is shown, so a reload after a
                    // failure hides the red text.
                    errorMessage.value = ""
                    detail.value = download
                } else {
                    errorMessage.value = response.message ?: "加载失败"
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The exception message is appended to the generic text, for example "加载失败:
                // timeout".
                errorMessage.value = "加载失败: ${e.message}"
            }
        }
    }

    // Loaded again when the signed-in user changes, and on every return to the page (after login
    // or recharge).
    LaunchedEffect(downloadId, user.value?.id) { load() }
    // Keyed on the lifecycle owner, so the observer is re-registered only if that owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) load()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // This must be the block's last expression, because its value is the
        // DisposableEffectResult run when the effect is disposed.
        DownloadDetailObserverDisposable(lifecycleOwner, observer)
    }

    // One snapshot for this whole composition, so the checks below smart-cast d and all read the
    // same detail.
    val d = detail.value
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            Text(
                d?.title ?: "资源详情",
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The favourite button only exists once a detail has loaded.
            if (d != null) {
                TextButton(onClick = {
                    val current = user.value
                    if (current == null) {
                        // Signed out: opens the login prompt instead of calling the API.
                        showAuthDialog.value = true
                    } else {
                        scope.launch {
                            try {
                                val response = RetrofitClient.apiService.toggleDownloadFavorite(current.id, d.id)
                                if (response.success) {
                                    // Flips the flag captured in d and copies whatever detail is
                                    // current. If detail has been cleared to null, the copy stays
                                    // null.
                                    detail.value = detail.value?.copy(isFavorited = !d.isFavorited)
                                }
                                // The server message is toasted whether or not the toggle
                                // succeeded; a missing message shows an empty toast.
                                Toast.makeText(context, response.message ?: "", Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }) {
                    Text(if (d.isFavorited) "已收藏" else "收藏", color = Color(0xFFF163AC))
                }
            }
        }

        if (errorMessage.value.isNotEmpty()) {
            Text(errorMessage.value, modifier = Modifier.padding(14.dp), color = Color(0xFFFF5252), fontSize = 13.sp)
        }

        // The body needs a loaded detail. After a failed reload the stale detail and the error
        // text are both shown.
        if (d != null) {
            AsyncImage(
                model = d.cover,
                contentDescription = d.title,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier.padding(horizontal = 14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(shape = RoundedCornerShape(6.dp), color = Color(0xFFF163AC).copy(alpha = 0.15f)) {
                        // DownloadTypeLabelContent(d) yields a composable lambda, which the
                        // trailing () invokes in place inside the Surface.
                        DownloadTypeLabelContent(d)()
                    }
                    // Zero or a negative price shows 免费; anything else shows the coin amount.
                    Text(
                        if (d.price > 0) "${d.price} 金币" else "免费",
                        color = Color(0xFFF0883E),
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    "${d.fileSizeText} · ${d.videoCount} 视频 · ${d.imageCount} 图片 · ${d.downloadCount} 次下载",
                    color = Color(0xFF9CA3AF),
                    fontSize = 12.sp
                )
            }
            // The unlock click handler gets the user state and both dialog flags, so it can choose
            // between the login prompt and the unlock dialog.
            DownloadDetailContentBody(
                detail = d,
                user = user.value,
                onUnlock = DownloadUnlockClick(user, showAuthDialog, showUnlockDialog),
                clipboard = clipboard,
                context = context
            )
        }
    }

    // Needs both the flag and a loaded detail. If detail is missing, the dialog stays hidden even
    // with the flag set.
    if (showUnlockDialog.value && d != null) {
        val currentUser = user.value
        // A signed-out user counts as balance 0.0, so any positive price is insufficient.
        val balance = currentUser?.balance ?: 0.0
        // The comparison uses the unrounded balance. For example, balance 12.7 against price 13 is
        // insufficient, while the text below shows the balance truncated to 12.
        val isBalanceInsufficient = balance < d.price
        AlertDialog(
            onDismissRequest = DismissUnlockDialog(showUnlockDialog),
            title = { Text("解锁资源") },
            text = {
                Text(
                    "解锁需要 ${d.price} 金币，当前余额 ${balance.toInt()} 金币" +
                        if (isBalanceInsufficient) "，余额不足" else ""
                )
            },
            confirmButton = {
                TextButton(
                    onClick = UnlockOrRecharge(
                        isBalanceInsufficient, context, currentUser, d, showUnlockDialog, scope,
                        userRepository, authViewModel, user, detail
                    )
                ) {
                    // The confirm label follows the same flag the handler receives, so the text
                    // matches the action taken.
                    Text(if (isBalanceInsufficient) "去充值" else "确认解锁")
                }
            },
            dismissButton = {
                TextButton(onClick = DismissUnlockDialog(showUnlockDialog)) { Text("取消") }
            }
        )
    }

    if (showAuthDialog.value) {
        // After AuthActivity is started the dialog is closed. Returning from login then triggers
        // the resume reload.
        AuthDialog(
            onDismiss = DismissAuthDialog(showAuthDialog),
            onNavigateToAuth = {
                context.startActivity(Intent(context, AuthActivity::class.java))
                DismissAuthDialogAgain(showAuthDialog)()
            },
            authViewModel = authViewModel
        )
    }
}
