/*
 * Shows one after-sales ticket as a chat-style screen: the ticket's description, its images and a
 * list of replies, followed by a reply area where the signed-in user can send text or a picked
 * image. TicketDetailScreen takes the user from AuthViewModel and everything else from
 * TicketViewModel's state flows. It only renders that state and calls the view model; it never
 * edits ticket data itself. Each send passes a callback that calls loadTicketDetail again, and a
 * change in the reply count then scrolls the list to its last entry. ReplyItem draws one reply and
 * uses formatWeChatTime to turn its timestamp into a relative label.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solleren.app.data.TicketReply
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.AppLoadingIndicator
import com.solleren.app.ui.common.ConfirmDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Entry composable for the screen. ticketNo selects the ticket, and onBack is called only after
 * the keyboard is hidden. Nothing loads until currentUser is non-null, because every view model
 * call here needs the user id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketDetailScreen(
    ticketNo: String,
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    // viewModel() scopes this instance to the surrounding ViewModelStoreOwner, so the loaded
    // ticket and replies outlive recomposition and configuration changes.
    val ticketViewModel: TicketViewModel = viewModel()
    // Starts as null until the auth flow emits. While it is null, no load starts and both send
    // paths do nothing.
    val currentUser by authViewModel.currentUser.collectAsState(initial = null)
    val currentTicket by ticketViewModel.currentTicket.collectAsState()
    val replies by ticketViewModel.replies.collectAsState()
    // isLoading drives only the first-load spinner below. isUploading disables every input while a
    // reply is being sent.
    val isLoading by ticketViewModel.isLoading.collectAsState()
    val errorMessage by ticketViewModel.errorMessage.collectAsState()
    val isUploading by ticketViewModel.isUploading.collectAsState()

    // Draft text of the reply box. It is held locally, not in the view model, and only the send
    // callback clears it.
    var replyContent by remember { mutableStateOf("") }
    // showErrorDialog and errorDialogMessage copy the view model's error into local state, so the
    // dialog stays up until the user closes it.
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorDialogMessage by remember { mutableStateOf("") }

    // 键盘控制器
    val keyboardController = LocalSoftwareKeyboardController.current

    // 列表滚动状态
    val listState = rememberLazyListState()

    // 图片选择器 - 选择即发送
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        if (uri != null) {
            // Picking an image sends it at once as a reply with empty text. A cancelled picker
            // gives a null uri and sends nothing, and so does a missing user.
            currentUser?.let { user ->
                ticketViewModel.replyTicket(user.id, ticketNo, "", uri) {
                    // Reloads the ticket so the image reply appears in replies, which also
                    // triggers the scroll effect below.
                    ticketViewModel.loadTicketDetail(ticketNo, user.id)
                }
            }
        }
    }

    // 加载数据
    LaunchedEffect(currentUser) {
        // Keyed on currentUser, so the load runs when the user first becomes available and again
        // whenever a different user value arrives.
        currentUser?.let { user ->
            ticketViewModel.loadTicketDetail(ticketNo, user.id)
        }
    }

    // 错误处理
    LaunchedEffect(errorMessage) {
        // Runs each time errorMessage changes. A null value leaves the dialog state as it is.
        errorMessage?.let {
            errorDialogMessage = it
            showErrorDialog = true
        }
    }

    // 列表更新时滚动到底部
    LaunchedEffect(replies.size) {
        // Keyed on replies.size, so it runs when the number of replies changes, not when existing
        // replies change in place.
        if (replies.isNotEmpty()) {
            // Counts the items placed ahead of the replies in the LazyColumn: the description
            // card, the optional images card and the section label. With images and 4 replies, the
            // target index is 3 + 4 - 1 = 6, which is the last reply.
            val headerCount = if (currentTicket?.images?.isNotEmpty() == true) 3 else 2
            listState.animateScrollToItem(headerCount + replies.size - 1)
        }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("售后详情") },
                navigationIcon = {
                    IconButton(onClick = {
                        keyboardController?.hide()
                        onBack()
                    }) {
                        // Back hides the soft keyboard before leaving, so it does not stay open
                        // over the previous screen.
                        Icon(Icons.Default.ArrowBack, "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF1A1A1A)
                )
            )
        },
        containerColor = Color(0xFF0E0E0E)
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // 错误弹窗
            if (showErrorDialog) {
                // Single-button dialog. Both confirm and dismiss clear the view model error and
                // hide the dialog, so tapping outside closes it the same way as the button.
                ConfirmDialog(
                    message = errorDialogMessage,
                    confirmText = "确定",
                    showCancel = false,
                    onConfirm = {
                        ticketViewModel.clearError()
                        showErrorDialog = false
                    },
                    onDismiss = {
                        ticketViewModel.clearError()
                        showErrorDialog = false
                    }
                )
            }

            // 首次加载
            if (isLoading && currentTicket == null) {
                // The spinner appears only while nothing is loaded yet. Later reloads keep the
                // current ticket and list on screen, because currentTicket is already set.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    AppLoadingIndicator()
                }
            }

            // 消息列表
            val ticket = currentTicket
            // Copied into a local val so the non-null smart cast holds through the whole block.
            // currentTicket is a delegated property and cannot be smart cast.
            if (ticket != null) {
                // weight(1f) gives the list whatever height the reply area below leaves free,
                // which keeps the input pinned to the bottom.
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    contentPadding = PaddingValues(vertical = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // 显示问题描述
                    item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = Color(0xFF1F4520))
                        ) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text(
                                    text = "问题描述",
                                    color = Color(0xFFD9CE76),
                                    fontSize = 12.sp
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                                // orEmpty shows blank text instead of "null" when the description
                                // is missing.
                                Text(
                                    text = ticket.description.orEmpty(),
                                    color = Color.White,
                                    fontSize = 14.sp
                                )
                            }
                        }
                        // Adds gap on top of the list's 12.dp item spacing.
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // 显示问题图片
                    if (ticket.images.isNotEmpty()) {
                        // This item exists only when the ticket has images. headerCount in the
                        // scroll effect makes the same check, so the two must stay in step.
                        item {
                            Card(
                                modifier = Modifier.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFF1F4520))
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Text(
                                        text = "相关图片",
                                        color = Color(0xFFD9CE76),
                                        fontSize = 12.sp
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Row(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                                    ) {
                                        // All images sit in one non-scrolling Row. Each is an
                                        // 80.dp square, cropped to fill.
                                        ticket.images.forEach { image ->
                                            Card(
                                                shape = RoundedCornerShape(4.dp),
                                                colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                                            ) {
                                                AsyncImage(
                                                    model = image.url,
                                                    contentDescription = null,
                                                    modifier = Modifier
                                                        .size(80.dp)
                                                        .clickable(enabled = false) { },
                                                    contentScale = ContentScale.Crop
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                    }

                    // 分隔线
                    item {
                        // Label between the ticket header and the replies. It is always present,
                        // so it counts toward headerCount.
                        Text(
                            text = "沟通记录",
                            color = Color(0xFFD9CE76),
                            fontSize = 12.sp,
                            modifier = Modifier.padding(vertical = 8.dp)
                        )
                    }

                    // 消息列表（微信风格）
                    items(replies, key = { it.id }) { reply ->
                        ReplyItem(
                            reply = reply,
                            currentUserId = currentUser?.id ?: 0,
                            showTime = true
                        )
                    }
                }

                // 回复输入区域（关闭状态隐藏）
                if (ticket.status != 3) {
                    // Shown for every status other than 3. imePadding lifts the area above the
                    // soft keyboard, and navigationBarsPadding keeps it clear of the system
                    // navigation bar.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF1A1A1A))
                            .padding(16.dp)
                            .imePadding()
                            .navigationBarsPadding()
                    ) {
                        // While an upload runs, a small spinner row appears above the inputs. The
                        // image button, text field and send button are all disabled during that
                        // time.
                        if (isUploading) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Smaller spinner than the full-screen one, sized to sit inline
                                // with the label text.
                                AppLoadingIndicator(size = 16.dp, strokeWidth = 2.dp)
                                Spacer(modifier = Modifier.width(8.dp))
                                Text("发送中...", color = Color.Gray, fontSize = 12.sp)
                            }
                        }

                        // Bottom alignment keeps the 48.dp buttons level with the text field's
                        // last line as the field grows to its three-line limit.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Bottom
                        ) {
                            // 图片按钮
                            IconButton(
                                onClick = {
                                    keyboardController?.hide()
                                    imagePickerLauncher.launch("image/*")
                                },
                                modifier = Modifier
                                    .size(48.dp)
                                    .background(Color(0xFF2A2A2A), RoundedCornerShape(8.dp)),
                                enabled = !isUploading
                            ) {
                                // The tint mirrors the enabled flag, so the button reads grey
                                // while an upload runs.
                                Icon(
                                    Icons.Default.Add,
                                    "选择图片",
                                    tint = if (isUploading) Color.Gray else Color.White
                                )
                            }

                            // 输入框
                            OutlinedTextField(
                                value = replyContent,
                                onValueChange = { replyContent = it },
                                modifier = Modifier.weight(1f),
                                enabled = !isUploading,
                                placeholder = { Text("输入消息...") },
                                maxLines = 3,
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = Color(0xFFF5F5F5),
                                    unfocusedTextColor = Color(0xFFF5F5F5),
                                    focusedContainerColor = Color(0xFF2A2A2A),
                                    unfocusedContainerColor = Color(0xFF2A2A2A),
                                    focusedBorderColor = Color(0xFF2196F3),
                                    unfocusedBorderColor = Color(0xFF3A3A3A)
                                )
                            )

                            // 发送按钮
                            IconButton(
                                onClick = {
                                    currentUser?.let { user ->
                                        if (replyContent.isNotBlank()) {
                                            // 点击发送按钮时主动隐藏键盘
                                            keyboardController?.hide()
                                            // Passes null for the image, so this is a text-only
                                            // reply. Whitespace-only text never gets here: the
                                            // button is disabled for blank input, and the check
                                            // above repeats that test.
                                            ticketViewModel.replyTicket(user.id, ticketNo, replyContent, null) {
                                                // The callback clears the draft and then reloads the
                                                // ticket. Until the callback runs, the text stays in
                                                // the box.
                                                replyContent = ""
                                                ticketViewModel.loadTicketDetail(ticketNo, user.id)
                                            }
                                        }
                                    }
                                },
                                modifier = Modifier
                                    .size(48.dp)
                                    .background(
                                        if (replyContent.isNotBlank() && !isUploading) Color(0xFF2196F3)
                                        else Color(0xFF3A3A3A),
                                        RoundedCornerShape(8.dp)
                                    ),
                                enabled = !isUploading && replyContent.isNotBlank()
                            ) {
                                // The icon colour uses the same condition as the button's enabled
                                // flag and background, so all three change together.
                                Icon(
                                    Icons.AutoMirrored.Filled.Send,
                                    "发送",
                                    tint = if (replyContent.isNotBlank() && !isUploading) Color(0xFFD9CE76) else Color.Gray
                                )
                            }
                        }
                    }
                } else {
                    // 关闭状态显示提示
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color(0xFF1A1A1A))
                            .padding(16.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Replaces the input area when status is 3. The ticket and its replies
                        // stay readable, but no reply can be sent.
                        Text(
                            text = "该工单已完成，无法继续回复",
                            color = Color(0xFF9CA3AF),
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * 消息项（微信风格）
 */
@Composable
fun ReplyItem(
    reply: TicketReply,
    currentUserId: Int,
    showTime: Boolean
) {
    // Only the exact role "user" counts as the customer's own message. Any other role is drawn on
    // the left with the grey bubble.
    val isFromUser = reply.role == "user"
    val alignment = if (isFromUser) Alignment.End else Alignment.Start
    // 微信风格颜色
    val backgroundColor = if (isFromUser) Color(0xFF07C160) else Color(0xFF2A2A2A)
    // Black text goes on the green bubble, and light text on the dark one.
    val textColor = if (isFromUser) Color.Black else Color(0xFFF5F5F5)

    // Timestamp on top, then the bubble row. Every reply gets its own block, with no grouping of
    // nearby messages.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // 时间显示（居中）
        if (showTime) {
            // The only caller passes showTime = true, so each reply shows a centred timestamp
            // above its bubble.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = formatWeChatTime(reply.createdAt),
                    color = Color(0xFF808080),
                    fontSize = 11.sp
                )
            }
        }

        // 消息气泡
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isFromUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
        // The inner column stacks the reply's images above its text and aligns both to the same
        // side as the row.
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = alignment
        ) {
            // 图片
            reply.images.forEach { image ->
                Card(
                    modifier = Modifier.widthIn(max = 200.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.Transparent)
                ) {
                    // Each image is capped at 200.dp in both width and height and cropped to fill.
                    AsyncImage(
                        model = image.url,
                        contentDescription = "图片",
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = 200.dp)
                            .clickable { },
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // 文字内容
            if (reply.content.isNotBlank()) {
                // The text bubble is skipped for blank content. An image sent from the picker with
                // empty text therefore shows only the image.
                Card(
                    modifier = Modifier.widthIn(max = 250.dp),
                    shape = RoundedCornerShape(4.dp),
                    colors = CardDefaults.cardColors(containerColor = backgroundColor)
                ) {
                    Text(
                        text = reply.content,
                        modifier = Modifier.padding(10.dp),
                        color = textColor,
                        fontSize = 15.sp,
                        lineHeight = 22.sp
                    )
                }
            }
        }
        }
    }
}

/**
 * Converts a "yyyy-MM-dd HH:mm:ss" string to epoch milliseconds in the device's default time zone.
 * An unparseable string returns 0L instead of throwing.
 */
fun parseDateTime(dateTimeStr: String): Long {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.parse(dateTimeStr)?.time ?: 0L
    } catch (e: Exception) {
        0L
    }
}

/**
 * 微信风格时间格式化
 */
fun formatWeChatTime(dateTimeStr: String): String {
    return try {
        // Timestamps are expected in the "yyyy-MM-dd HH:mm:ss" pattern. A parse failure throws and
        // ends up in the catch below.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // The elvis return passes the raw string through if parse gives null.
        val date = sdf.parse(dateTimeStr) ?: return dateTimeStr

        // calendar holds the message time and is read only for its year.
        val calendar = Calendar.getInstance()
        calendar.time = date

        val today = Calendar.getInstance()
        // Midnight today and midnight yesterday are the two cut-offs. add(DAY_OF_YEAR, -1) moves
        // back across month and year boundaries before the time fields are zeroed.
        val todayStart = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }
        val yesterdayStart = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, -1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
        }

        // Three output patterns, from short to full, chosen by the when below.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())
        val yearFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault())

        // Branches run from newest to oldest. At or after today's midnight gives "HH:mm", and from
        // yesterday's midnight gives "昨天 HH:mm". Otherwise, the same calendar year gives month,
        // day and time, and anything older also shows the year. For example, a reply sent at 09:30
        // the day before shows as "昨天 09:30".
        when {
            date.time >= todayStart.timeInMillis -> timeFormat.format(date)
            date.time >= yesterdayStart.timeInMillis -> "昨天 ${timeFormat.format(date)}"
            // Compares the year with the current year. Timestamps later than now already matched
            // the first branch.
            calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) -> dateFormat.format(date)
            else -> yearFormat.format(date)
        }
    } catch (e: Exception) {
        // On any failure, returns the first 16 characters, which for the expected pattern drops
        // the seconds. Shorter strings come back whole.
        dateTimeStr.take(16) // 简单截取 yyyy-MM-dd HH:mm
    }
}

// Read and write the detail screen's state.
internal fun ticketReplies(state: State<List<TicketReply>>) = state.value
/**
 * Each helper only reads or writes the value held by the given state object, returning whatever it
 * holds at the moment of the call.
 */
internal fun ticketCurrentUser(state: State<User?>) = state.value
internal fun replyContentOf(state: State<String>) = state.value
/**
 * Writing value on a MutableState makes composables that read it recompose.
 */
internal fun setReplyContent(state: MutableState<String>, value: String) { state.value = value }
internal fun isUploadingOf(state: State<Boolean>) = state.value
