/*
 * Hosts a Compose screen that loads one community post, counts a view once per post id, and offers
 * like, favourite, share, comments and unlocking. CommunityDetailScreen keeps its state in
 * remembered values: post holds the last successful response, loadError drives the retry view, and
 * the two dialog states are written by the unlock flow and read by the ConfirmDialog at the end.
 * Unlocking runs from the button's PostUnlockClickHandler through runLoginRequired to
 * PostUnlockLoginCallback. Its onUnlocked reloads the post, so currentPost is rebuilt from the new
 * value.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solleren.app.data.CommunityPostDetail
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.ConfirmDialog
import com.solleren.app.ui.theme.QianTaiTheme
import kotlinx.coroutines.launch

/**
 * 社区帖子详情：started with the extra "postId" (list tap, my posts). Shows the post, counts a view,
 * and offers like, favourite, comments and unlocking a paid post.
 */
class CommunityDetailActivity : ComponentActivity() {
    /**
     * A missing intent or extra gives postId 0, and that 0 is still sent to both the view counter
     * and the detail request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val postId = intent?.getIntExtra("postId", 0) ?: 0
        setContent {
            QianTaiTheme {
                CommunityDetailScreen(postId = postId, onBack = { finish() })
            }
        }
    }
}

/**
 * Nothing is drawn until post is set. The dialog is composed after the Scaffold, so it appears
 * over the screen.
 */
@Composable
private fun CommunityDetailScreen(postId: Int, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val authViewModel: AuthViewModel = viewModel()
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val post = remember { mutableStateOf<CommunityPostDetail?>(null) }
    val loadError = remember { mutableStateOf(false) }
    val confirmDialogType = remember { mutableStateOf<String?>(null) }
    val showConfirmDialog = remember { mutableStateOf(false) }

    // loadError is cleared before each attempt, and only a thrown exception sets it again. A
    // response with success false leaves both post and loadError as they were.
    suspend fun load() {
        try {
            loadError.value = false
            // user.value is read when the call runs, so with no user the request sends id 0.
            val response = RetrofitClient.apiService.getCommunityPostDetail(postId, user.value?.id ?: 0)
            if (response.success) post.value = response.post
        } catch (e: Exception) {
            e.printStackTrace()
            loadError.value = true
        }
    }
    // This effect is keyed only on postId, so reloads after login, retry or unlock never count
    // another view. A failed count is only logged and does not block loading.
    LaunchedEffect(postId) {
        try {
            RetrofitClient.apiService.increaseCommunityViewCount(postId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // The effect is keyed on the user id. The first run uses id 0 because user starts as null.
    // When a user with, for example, id 42 arrives, the key changes and load runs again with 42.
    LaunchedEffect(user.value?.id) { load() }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(post.value?.categoryTitle.orEmpty(), color = Color.White) },
                navigationIcon = { BackArrowContent(onBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF0E0E0E))
            )
        },
        containerColor = Color(0xFF0E0E0E)
    ) { padding ->
        val loaded = post.value ?: run {
            // This branch runs only while post is null. With loadError false it draws nothing,
            // because loading is still in progress; with loadError true it shows the retry column.
            if (loadError.value) {
                Column(
                    modifier = Modifier.fillMaxSize().padding(padding),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("加载失败", color = Color(0xFF9CA3AF), fontSize = 14.sp)
                    // Retry launches load again in the screen scope; the view count is not
                    // retried.
                    Button(onClick = { scope.launch { load() } }) { Text("重试") }
                }
            }
            // The content lambda returns here, so nothing below runs until a post is loaded.
            return@Scaffold
        }
        // Like and favourite write into this state; a reload (after buying) replaces it.
        val currentPost = remember(loaded) { mutableStateOf(loaded) }
        val p = currentPost.value
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Text(p.title, color = Color.White, fontSize = 18.sp)
            // The time comes from timeText, then createdAt, then an empty string.
            Text("${p.authorDisplay} · ${p.timeText ?: p.createdAt.orEmpty()} · ${p.views}", color = Color(0xFF9CA3AF), fontSize = 12.sp)
            // The server's hasPermission chooses between the full body with resource links and the
            // locked cover. Each resource link opens its url through ACTION_VIEW.
            if (p.hasPermission) {
                PostBody(p)
                p.permissionResources.forEach { res ->
                    TextButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(res.url))) }) {
                        Text(res.url, color = Color(0xFF60A5FA), fontSize = 13.sp)
                    }
                }
            } else {
                // Locked: blurred cover under the unlock button.
                Box(modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp), contentAlignment = Alignment.Center) {
                    // Without a cover, the box with its 120dp minimum height holds only the unlock
                    // button.
                    p.cover?.let {
                        AsyncImage(model = it, contentDescription = null, modifier = Modifier.fillMaxWidth().graphicsLayer(blurredCoverLayer))
                    }
                    // The handler is rebuilt from the current post on each composition. onUnlocked
                    // reloads the post, and a new post value replaces currentPost through
                    // remember(loaded).
                    Button(
                        onClick = PostUnlockClickHandler(
                            permission = p.permission,
                            scope = scope,
                            context = context,
                            authViewModel = authViewModel,
                            coinAmount = p.coinAmount,
                            postId = p.id,
                            onUnlocked = { scope.launch { load() } },
                            user = user,
                            confirmDialogType = confirmDialogType,
                            showConfirmDialog = showConfirmDialog
                        ),
                        content = unlockButtonLabel
                    )
                }
                Text("需要 ${p.coinAmount} 金币解锁", color = Color(0xFF9CA3AF), fontSize = 12.sp)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Like runs in the screen scope and receives currentPost. Unlike favourite, it is
                // not given the user.
                TextButton(onClick = { scope.launch { likeCommunityPost(currentPost) } }) {
                    likeIcon()
                    Text(" ${p.likes}", color = Color.White, fontSize = 13.sp)
                }
                // user.value is read at click time, so while signed out a null user is passed on.
                TextButton(onClick = { scope.launch { toggleFavorite(user.value, context, currentPost) } }) {
                    Text(if (p.isFavorited) "已收藏" else "收藏", color = Color(0xFF9CA3AF), fontSize = 13.sp)
                }
                // Only the title is shared, as plain text, through the system chooser.
                TextButton(
                    onClick = {
                        context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, p.title), null))
                    },
                    content = shareButtonLabel
                )
            }
            // Comments use the loaded post's id, not the intent's postId, and get the current
            // user, which may be null.
            CommentsSection(postId = p.id, user = user.value)
        }
    }

    // The message depends on the type: coin_recharge asks for a recharge, vip names VIP, and any
    // other value, including svip or null, names SVIP. Both buttons only hide the dialog, and
    // confirmDialogType keeps its last value.
    if (showConfirmDialog.value) {
        ConfirmDialog(
            message = when (confirmDialogType.value) {
                "coin_recharge" -> "金币余额不足，请先充值"
                "vip" -> "该内容仅限VIP会员查看"
                else -> "该内容仅限SVIP会员查看"
            },
            confirmText = "确定",
            showCancel = false,
            onConfirm = { showConfirmDialog.value = false },
            onDismiss = { showConfirmDialog.value = false }
        )
    }
}

/** Post content: the HTML as text, then every inline image. */
@Composable
private fun PostBody(p: CommunityPostDetail) {
    // For the text, img tags are removed before Html.fromHtml so they leave no object placeholder
    // characters, and trim drops leading and trailing whitespace. For example, <p>Hi</p><img
    // src="a.jpg"> renders as Hi.
    val html = p.content
    Text(
        android.text.Html.fromHtml(html.replace(Regex("<img[^>]*>"), ""), android.text.Html.FROM_HTML_MODE_COMPACT).toString().trim(),
        color = Color(0xFFE5E7EB),
        fontSize = 14.sp
    )
    // Only double-quoted src attributes match, in document order, and all images are drawn after
    // the text. In the example above, a.jpg appears below Hi, while a single-quoted src would not
    // be matched.
    Regex("<img[^>]+src=\"([^\"]+)\"").findAll(html).map(ImageUrlExtractor).forEach { url ->
        AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxWidth())
    }
}

/** The coin unlock that runs once the login check passed: buys with the balance, or asks to recharge. */
internal class PostUnlockLoginCallback(
    private val coinAmount: Int,
    private val postId: Int,
    private val context: Context,
    private val onUnlocked: () -> Unit,
    private val user: State<User?>,
    private val confirmDialogType: MutableState<String?>,
    private val showConfirmDialog: MutableState<Boolean>
) : suspend () -> Unit {
    /**
     * Each call runs one coin purchase attempt. buyPostWithCoins gets showConfirmDialog directly,
     * but it reaches the dialog type only through the local state.
     */
    override suspend fun invoke() {
        // type starts empty on every attempt, so a value left over from an earlier attempt is
        // never copied.
        val type = mutableStateOf("")
        buyPostWithCoins(coinAmount, postId, context, onUnlocked, user, type, showConfirmDialog)
        // confirmDialogType changes only if type is non-empty after buyPostWithCoins returns;
        // otherwise it keeps its earlier value.
        if (type.value.isNotEmpty()) confirmDialogType.value = type.value
    }
}
