/*
 * Plays one video's episodes with ExoPlayer and, when the server asks for a login, an upgrade or a
 * coin payment, shows a gate in place of the player. loadEpisode fetches a VideoPlayDetail into
 * shared state. An effect keyed on its playUrl hands that URL to the player, so any reload that
 * changes the URL restarts playback. The player is built once, released through its dispose effect
 * and paused on ON_PAUSE. The favourite state is fetched for each user and changed through
 * toggleFavorite, and coin unlocking goes to unlockVideo, which gets loadEpisode to refresh the
 * detail.
 */
package com.solleren.app.ui.play

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollState as rememberRowScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.solleren.app.data.User
import com.solleren.app.data.VideoPlayDetail
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthDialog
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.auth.runLoginRequired
import com.solleren.app.ui.common.TitleMarquee
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The detail shown before the first answer arrives: nothing to play yet. */
private val emptyDetail = VideoPlayDetail(
    id = 0, title = "", cover = "", area = "", categoryId = 0, views = 0, createdAt = "",
    totalEpisodes = 0, currentEpisode = 1, playUrl = ""
)

/**
 * Loads one episode's play details (lock state, episodes, play URL) for the signed-in user. On
 * failure the previous detail stays and errorMessage carries the reason.
 */
fun loadEpisode(
    scope: CoroutineScope,
    videoId: Int,
    isLoading: MutableState<Boolean>,
    errorMessage: MutableState<String>,
    user: State<User?>,
    detail: MutableState<VideoPlayDetail>,
    currentEpisode: MutableState<Int>,
    episode: Int
) {
    // The loading flag is set before the request and cleared in finally, so it drops even after an
    // exception. launch returns at once, so callers do not wait for the result.
    scope.launch {
        isLoading.value = true
        try {
            // User id 0 is sent when nobody is signed in.
            val response = RetrofitClient.apiService.getVideoPlayDetail(videoId, episode, user.value?.id ?: 0)
            val video = response.video
            // A success reply with no video counts as a failure and falls through to the message
            // branch.
            if (response.success && video != null) {
                errorMessage.value = ""
                detail.value = video
                // The episode number is taken from the server's answer, not from the request, so
                // the highlighted chip follows what was actually loaded.
                currentEpisode.value = video.currentEpisode
            } else {
                errorMessage.value = response.message ?: "加载失败"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            errorMessage.value = "加载失败: ${e.message}"
        } finally {
            isLoading.value = false
        }
    }
}

/**
 * 播放页：播放详情、剧集、金币解锁、收藏。视频区名 high_member 的分类跳暗网，其余跳浅网。
 */
@Composable
fun PlayScreen(
    videoId: Int,
    onBack: () -> Unit,
    onAvatarTap: (Int) -> Unit,
    onSvipBadgeNavigate: (Int) -> Unit,
    onPlayVipNavigate: () -> Unit,
    onPlayCoinNavigate: () -> Unit,
    relatedRecommendHudMessage: String,
    authViewModel: AuthViewModel,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val keyboardController = LocalSoftwareKeyboardController.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Because the initial value is null, the first frames treat the user as signed out until the
    // flow emits.
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf("") }
    val detail = remember { mutableStateOf(emptyDetail) }
    // Starts at 1, so the first load asks for episode 1.
    val currentEpisode = remember { mutableStateOf(1) }
    // Set to true just before unlockVideo is called, which disables the unlock button, and the
    // state is passed on to unlockVideo.
    val coinPaymentInProgress = remember { mutableStateOf(false) }
    val isFavorited = remember { mutableStateOf(false) }
    val showAuthDialog = remember { mutableStateOf(false) }

    // Remembered with no keys, so one player lasts as long as this composable stays in the
    // composition.
    val exoPlayer = remember { ExoPlayer.Builder(context).build() }
    // Any playback error becomes the fixed text from showPlaybackError, and because the gate below
    // needs an empty error, the gate is hidden as well. The effect's dispose result comes from
    // releasePlayerOnDispose.
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                showPlaybackError(errorMessage)
            }
        }
        exoPlayer.addListener(listener)
        releasePlayerOnDispose(exoPlayer)
    }
    // Playback pauses while the screen is in the background.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) exoPlayer.pause()
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        removeObserverOnDispose(lifecycleOwner, observer)
    }

    // Reloaded when the signed-in user changes (login or unlock changes the lock state).
    LaunchedEffect(videoId, user.value?.id) {
        // Requests currentEpisode.value rather than 1, so after a login the user stays on the
        // episode already shown.
        loadEpisode(scope, videoId, isLoading, errorMessage, user, detail, currentEpisode, currentEpisode.value)
    }
    LaunchedEffect(videoId, user.value?.id) {
        // The check is skipped while signed out and isFavorited keeps its previous value. A failed
        // check is only logged.
        val uid = user.value?.id ?: return@LaunchedEffect
        try {
            isFavorited.value = RetrofitClient.apiService.checkVideoFavorite(uid, videoId).favorited
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // A new play URL (first load, other episode, after unlock) is handed to the player.
    LaunchedEffect(detail.value.playUrl) {
        // An empty URL stops the player, so a locked episode does not keep playing the one before
        // it.
        val url = detail.value.playUrl
        if (url.isNotEmpty()) {
            exoPlayer.setMediaItem(MediaItem.fromUri(url))
            exoPlayer.prepare()
            // playWhenReady makes playback start as soon as preparation finishes.
            exoPlayer.playWhenReady = true
        } else {
            exoPlayer.stop()
        }
    }

    // A snapshot for the layout below. The unlock click reads detail.value again, so it sees the
    // balance flag from the latest load.
    val d = detail.value
    // A tap anywhere on the page hides the soft keyboard through the handler built by
    // hideKeyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0A0A))
            .pointerInput(Unit) { detectTapGestures(onTap = hideKeyboard(keyboardController)) }
            .verticalScroll(rememberScrollState())
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = Color.White)
            }
            Text(d.title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            // The player view appears only when the server allows play and a URL exists; otherwise
            // the box shows the gate or stays empty.
            if (d.canPlay && d.playUrl.isNotEmpty()) {
                AndroidView(
                    factory = { ctx -> PlayerView(ctx).apply { player = exoPlayer; enablePlayerControls(this) } },
                    modifier = Modifier.fillMaxSize()
                )
            } else if (!isLoading.value && errorMessage.value.isEmpty() && d.id != 0) {
                // The gate shows only after loading ends without an error and for a real video (id
                // not 0), so emptyDetail never shows a lock message. The flags are checked in
                // order: login, then upgrade, then coins. For example, a detail with requireLogin
                // and needCoinPayment both true shows only the login prompt.
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    when {
                        d.requireLogin -> {
                            Text("🔒 登录后观看", color = Color.White, fontSize = 14.sp)
                            Button(onClick = { showAuthDialog.value = true }) { Text("去登录") }
                        }
                        d.requireUpgrade -> {
                            // If the server sends no member name, the generic 会员 text is shown.
                            Text("🔒 开通${d.upgradeMemberName ?: "会员"}后观看", color = Color.White, fontSize = 14.sp)
                            Button(onClick = onPlayVipNavigate) { Text("开通会员") }
                        }
                        d.needCoinPayment -> {
                            Text("🔒 需要 ${d.coinPrice} 金币解锁", color = Color.White, fontSize = 14.sp)
                            Button(
                                enabled = !coinPaymentInProgress.value,
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF163AC)),
                                onClick = {
                                    scope.launch {
                                        // The unlock work runs inside runLoginRequired, launched
                                        // on the screen's coroutine scope.
                                        runLoginRequired(context, authViewModel) {
                                            if (detail.value.insufficientBalance) {
                                                Toast.makeText(context, "余额不足，请充值", Toast.LENGTH_SHORT).show()
                                                onPlayCoinNavigate()
                                            } else {
                                                coinPaymentInProgress.value = true
                                                // loadEpisode is passed as a function reference, so
                                                // unlockVideo can reload the detail into the same
                                                // state holders.
                                                unlockVideo(
                                                    videoId, context, authViewModel, onPlayCoinNavigate, user, currentEpisode,
                                                    scope, isLoading, errorMessage, detail, coinPaymentInProgress, ::loadEpisode
                                                )
                                            }
                                        }
                                    }
                                }
                            ) { Text("${d.coinPrice} 金币解锁") }
                        }
                    }
                }
            }
            // Box stacks its children, so the error text is drawn centred over the player or the
            // gate.
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = Color(0xFFFF5252), fontSize = 13.sp)
            }
        }

        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "${formatViews(d.views)}次观看 · ${formatRelativeTime(d.createdAt)}",
                    color = Color(0xFF9CA3AF),
                    fontSize = 12.sp
                )
                TextButton(onClick = {
                    scope.launch {
                        runLoginRequired(context, authViewModel) {
                            toggleFavorite(user.value?.id, videoId, context, isFavorited)
                        }
                    }
                }) {
                    Text(if (isFavorited.value) "已收藏" else "收藏", color = Color(0xFFF163AC))
                }
            }

            // The picker appears only when there is more than one episode.
            if (d.totalEpisodes > 1) {
                Text("选集", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Row(
                    modifier = Modifier.horizontalScroll(rememberRowScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Example: totalEpisodes 3 gives chips 1, 2 and 3. Tapping 2 calls loadEpisode
                    // with 2, and the highlight moves once the server's currentEpisode arrives.
                    for (ep in 1..d.totalEpisodes) {
                        val selected = ep == currentEpisode.value
                        Surface(
                            shape = RoundedCornerShape(6.dp),
                            color = if (selected) Color(0xFFF163AC) else Color(0xFF2A2A2A),
                            modifier = Modifier.clickable {
                                loadEpisode(scope, videoId, isLoading, errorMessage, user, detail, currentEpisode, ep)
                            }
                        ) {
                            Text("第${ep}集", modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontSize = 12.sp)
                        }
                    }
                }
            }

            // 相关推荐：走马灯文字，点"更多"进入本视频所在分区的同分类列表
            if (d.id != 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("相关推荐", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    // Both callbacks get the video's categoryId; the area value decides which one
                    // is called.
                    TextButton(onClick = {
                        if (d.area == "high_member") onSvipBadgeNavigate(d.categoryId) else onAvatarTap(d.categoryId)
                    }) { Text("更多", color = Color(0xFF9CA3AF)) }
                }
                // The marquee text comes from the caller, not from the loaded detail.
                TitleMarquee(relatedRecommendHudMessage)
            }
        }
    }

    // The dialog is outside the scrolling Column. Choosing to go to the auth page closes the
    // dialog first and then calls runLoginRequired with an empty block.
    if (showAuthDialog.value) {
        AuthDialog(
            onDismiss = { showAuthDialog.value = false },
            onNavigateToAuth = {
                showAuthDialog.value = false
                scope.launch { runLoginRequired(context, authViewModel) {} }
            },
            authViewModel = authViewModel
        )
    }
}
