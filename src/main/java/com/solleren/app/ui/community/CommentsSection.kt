/*
 * Renders a post's comment area: it loads the comment tree for postId, shows an input box with a
 * submit button to logged-in users, and lists the comments recursively through CommentItem. All
 * screen state lives in CommentsSection, and the private helpers change it only through setter
 * lambdas, so loadComments and submitComment can update the list, spinner and input without owning
 * the state. A CommentItem reports a reply target upward through onReply, which stores the parent
 * id and swaps the placeholder. The next submit then sends that id with the text. After the first
 * load, reloads happen only through the onRefresh lambda or the submit path.
 */
package com.solleren.app.ui.community

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.solleren.app.data.AddCommentRequest
import com.solleren.app.data.Comment
import com.solleren.app.data.LikeCommentRequest
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.auth.runLoginRequired
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Top-level comment panel for one post; user is only handed on to the request helpers and to every
 * CommentItem.
 */
@Composable
fun CommentsSection(postId: Int, user: User?) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val authViewModel: AuthViewModel = viewModel()
    // Starts as false until the first emission, so the input box stays hidden and the login hint
    // shows until the auth state is known.
    val isLoggedIn by authViewModel.isLoggedIn.collectAsState(initial = false)
    
    var comments by remember { mutableStateOf<List<Comment>>(emptyList()) }
    var commentInput by remember { mutableStateOf("") }
    // Starts at 0 and is overwritten with a comment id when a reply button is tapped;
    // submitComment forwards whatever value is current at click time.
    var replyParentId by remember { mutableStateOf(0) }
    var replyPlaceholder by remember { mutableStateOf("说点什么吧...") }
    var isSubmitting by remember { mutableStateOf(false) }
    // Starts true so the spinner, not the empty-list message, shows before the first fetch
    // finishes.
    var loadingComments by remember { mutableStateOf(true) }
    
    // Keyed on postId, so a different post triggers a fresh load; the fetch is launched in this
    // effect's coroutine scope, so it is cancelled when postId changes.
    LaunchedEffect(postId) {
        loadComments(this, postId, { loadingComments = it }, { comments = it })
    }
    
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp)) {
        // 显示评论输入框
        Column(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.padding(12.dp)) {
                Text(
                    text = "评论区",
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                // Only logged-in users get the text field and button; everyone else sees a
                // one-line hint instead.
                if (isLoggedIn) {
                    OutlinedTextField(
                        value = commentInput,
                        onValueChange = { commentInput = it },
                        modifier = Modifier.fillMaxWidth().height(90.dp),
                        placeholder = { Text(replyPlaceholder, fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color(0xFF9CA3AF)) },
                        textStyle = LocalTextStyle.current.copy(fontSize = 13.sp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = Color(0xFF111827), unfocusedTextColor = Color(0xFF111827),
                            focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
                            focusedBorderColor = Color(0xFF94A3B8), unfocusedBorderColor = Color(0xFF94A3B8).copy(alpha = 0.6f)
                        ),
                        shape = RoundedCornerShape(8.dp),
                        singleLine = false
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        // Every state setter is passed down so the submit path can clear the
                        // input, reset the reply target and placeholder, and reload the list.
                        Button(
                            onClick = { submitComment(context, coroutineScope, commentInput, authViewModel, user, postId, replyParentId, { isSubmitting = it }, { commentInput = it }, { replyParentId = it }, { replyPlaceholder = it }, { loadingComments = it }, { comments = it }) },
                            enabled = !isSubmitting,
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4F46E5), contentColor = Color(0xFFF9FAFB)),
                            shape = RoundedCornerShape(999.dp),
                            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)
                        ) {
                            Text(if (isSubmitting) "发表中..." else "发表评论", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                } else {
                    Text("登录后即可发表评论。", color = Color(0xFF9CA3AF), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Checked in order: spinner while loading, then the list, then the empty message, so an
        // empty list is never reported while a load is running.
        if (loadingComments) {
            Box(modifier = Modifier.fillMaxWidth().height(100.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color(0xFFF472B6))
            }
        } else if (comments.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                comments.forEach { comment ->
                    CommentItem(comment, 0, user, { replyParentId = it; replyPlaceholder = "回复评论..." }, { loadComments(coroutineScope, postId, { loadingComments = it }, { comments = it }) })
                }
            }
        } else {
            Text("还没有评论,快来抢沙发吧~", color = Color(0xFF6B7280), fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 0.dp, vertical = 6.dp))
        }
    }
}
/**
 * Fetches the comments for postId in the given scope and reports the loading flag and the result
 * through the two callbacks.
 */
internal fun loadComments(coroutineScope: CoroutineScope, postId: Int, onLoadingChange: (Boolean) -> Unit, onCommentsChange: (List<Comment>) -> Unit) {
    coroutineScope.launch {
        // Setting loading first replaces the visible list with the spinner for the whole request.
        onLoadingChange(true)
        try {
            val response = RetrofitClient.apiService.getComments(postId)
            // When the response is not successful, the previous list stays as it was rather than
            // being emptied.
            if (response.success) {
                onCommentsChange(response.comments)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs after success, an unsuccessful response or an exception alike, so the spinner
            // never stays up.
            onLoadingChange(false)
        }
    }
}

/**
 * Checks the input, then hands every value and callback to submitCommentRequest inside
 * runLoginRequired; the text and reply id are the values captured when the button was clicked.
 */
private fun submitComment(context: Context, coroutineScope: CoroutineScope, commentInput: String, authViewModel: AuthViewModel, user: User?, postId: Int, replyParentId: Int, onSubmittingChange: (Boolean) -> Unit, onCommentInputChange: (String) -> Unit, onReplyChange: (Int) -> Unit, onPlaceholderChange: (String) -> Unit, onLoadingChange: (Boolean) -> Unit, onCommentsChange: (List<Comment>) -> Unit) {
    // Whitespace-only input such as "   " trims to empty, so it shows a toast and returns before
    // any coroutine or network work starts.
    if (commentInput.trim().isEmpty()) {
        Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show()
        return
    }
    
    // The request runs inside a new coroutine, so the click handler returns at once and the
    // callbacks update state later.
    coroutineScope.launch {
        runLoginRequired(context, authViewModel) {
            submitCommentRequest(
                user = user,
                postId = postId,
                context = context,
                onSubmittingChange = onSubmittingChange,
                commentInput = commentInput,
                onCommentInputChange = onCommentInputChange,
                replyParentId = replyParentId,
                onReplyChange = onReplyChange,
                onPlaceholderChange = onPlaceholderChange,
                coroutineScope = coroutineScope,
                onLoadingChange = onLoadingChange,
                onCommentsChange = onCommentsChange
            )
        }
    }
}

/**
 * Draws one comment and, recursively, its children; level is 0 for top-level comments and rises by
 * one per nesting step.
 */
@Composable
fun CommentItem(comment: Comment, level: Int, user: User?, onReply: (Int) -> Unit, onRefresh: () -> Unit) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val authViewModel = viewModel<AuthViewModel>()
    val isLoggedIn by authViewModel.isLoggedIn.collectAsState(initial = false)
    
    var showChildren by remember { mutableStateOf(false) }
    var expanded by remember { mutableStateOf(false) }
    // Local copy of the like count, seeded once from the comment and then updated by
    // likeCommentRequest, so the number changes without reloading the list.
    var currentLikeCount by remember { mutableStateOf(comment.like_count) }
    var isLiking by remember { mutableStateOf(false) }
    
    // 用户名脱敏:只保留首尾字符
    val displayName = remember(comment.username) { 
        // With no username the label falls back to "用户" plus the user id, and that fallback is
        // masked too.
        var name = comment.username ?: "用户${comment.user_id}"
        // Keeps the first and last characters: "alice" becomes "a***e", "用户12" becomes "用**2", a
        // two-character name keeps only its first character plus "*", and one character is shown
        // unchanged.
        if (name.length > 1) {
             name = if (name.length == 2) "${name.first()}*"
             else "${name.first()}${"*".repeat(name.length - 2)}${name.last()}"
        }
        name
    }
    
    // Keyed only on created_at, so the relative text is computed once and does not advance as time
    // passes while the item stays on screen.
    val timeText = remember(comment.created_at) {
        try {
            // Tries the space-separated format first, then the ISO form with 'T'; if both throw,
            // date becomes null.
            val date = try {
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(comment.created_at)
            } catch (e: Exception) {
                try {
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(comment.created_at)
                } catch (e2: Exception) {
                    null
                }
            }
            
            // An unparseable timestamp is shown as the raw string instead of a relative time.
            if (date == null) {
                Log.e("CommentsSection", "Failed to parse time: ${comment.created_at}")
                comment.created_at
            } else {
                val now = System.currentTimeMillis()
                // Milliseconds since creation; a timestamp in the future gives a negative diff,
                // which falls into the first branch.
                val diff = now - date.time
                
                Log.d("CommentsSection", "Time diff: $diff ms, createdAt: ${comment.created_at}")
                
                when {
                    // Integer division truncates each bucket: 90 minutes is 5,400,000 ms, which
                    // fails the one-hour test and passes the one-day test, giving 5,400,000 /
                    // 3,600,000 = "1小时前".
                    diff < 60 * 1000 -> "刚刚"
                    diff < 60 * 60 * 1000 -> "${diff / (60 * 1000)}分钟前"
                    diff < 24 * 60 * 60 * 1000 -> "${diff / (60 * 60 * 1000)}小时前"
                    // The L suffix makes this product a Long; 30 days is 2,592,000,000 ms, which
                    // is larger than Int.MAX_VALUE (2,147,483,647).
                    diff < 30L * 24 * 60 * 60 * 1000 -> "${diff / (24 * 60 * 60 * 1000)}天前"
                    else -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)
                }
            }
        } catch (e: Exception) {
            Log.e("CommentsSection", "Error formatting time: ${e.message}")
            comment.created_at
        }
    }
    
    Surface(
        modifier = Modifier.fillMaxWidth().padding(start = if (level > 0) 16.dp else 0.dp),
        color = Color.Transparent,
        shape = RoundedCornerShape(12.dp)
    ) {
        Column(modifier = Modifier.padding(horizontal = if (level == 0) 10.dp else 8.dp, vertical = if (level == 0) 8.dp else 6.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A null or empty avatar falls back to a fixed placeholder image.
                    AsyncImage(model = comment.avatar?.let { if (it.isNullOrEmpty()) "https://via.placeholder.com/24" else it } ?: "https://via.placeholder.com/24", contentDescription = "头像", modifier = Modifier.size(24.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                    Text(displayName, color = Color(0xFFE5E7EB), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Text(timeText, color = Color(0xFF6B7280), fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(4.dp))
            
            // Content over 50 characters is clamped to 2 lines until toggled; a 51-character
            // comment gets the expand button, and a 50-character one does not.
            val isLong = comment.content.length > 50
            Text(comment.content, color = Color(0xFFE5E7EB), fontSize = 12.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp, maxLines = if (isLong && !expanded) 2 else Int.MAX_VALUE, modifier = Modifier.fillMaxWidth())
            if (isLong) {
                TextButton(onClick = { expanded = !expanded }, modifier = Modifier.height(24.dp), contentPadding = PaddingValues(0.dp)) {
                    Text(if (expanded) "收起" else "展开", color = Color(0xFFFFB751), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(modifier = Modifier.height(4.dp))
            
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                // Each tap launches a coroutine that runs the like request through
                // runLoginRequired; the like callbacks write only this item's local state.
                TextButton(onClick = { coroutineScope.launch { runLoginRequired(context, authViewModel) { likeCommentRequest(user, comment, { isLiking = it }, { currentLikeCount = it }) } } }, enabled = !isLiking, modifier = Modifier.height(24.dp), contentPadding = PaddingValues(4.dp, 0.dp)) {
                    Text("👍 $currentLikeCount", color = Color(0xFF0E1E27), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.width(8.dp))
                // The toggle that shows or hides children exists only on top-level comments that
                // have children.
                if (level == 0 && comment.children.isNotEmpty()) {
                    TextButton(onClick = { showChildren = !showChildren }, modifier = Modifier.height(24.dp), contentPadding = PaddingValues(4.dp, 0.dp)) {
                        Text(if (comment.children.isNotEmpty()) "回复(${comment.children.size})" else "回复", color = Color(0xFF0E1E27), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
                TextButton(onClick = { onReply(comment.id) }, modifier = Modifier.height(24.dp), contentPadding = PaddingValues(4.dp, 0.dp)) {
                    Text("回复", color = Color(0xFF0E1E27), fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Top-level children appear only after the toggle, while nested levels always show
            // their own children.
            if (comment.children.isNotEmpty() && (showChildren || level > 0)) {
                Spacer(modifier = Modifier.height(6.dp))
                Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(if (level > 0) 4.dp else 6.dp)) {
                    comment.children.forEachIndexed { index, childComment ->
                        if (index > 0 && level > 0) {
                            Divider(modifier = Modifier.padding(vertical = 2.dp), thickness = 0.5.dp, color = Color(0xFF374151).copy(alpha = 0.5f))
                        }
                        // Recursion passes the same user and callbacks down, so a reply tapped at
                        // any depth sets the panel's single reply target.
                        CommentItem(childComment, level + 1, user, onReply, onRefresh)
                    }
                }
            }
        }
    }
}

/**
 * Sends the comment (or reply to replyParentId) and, on success, clears the input and reply target
 * and reloads the list; the submitting flag is cleared in every case.
 */
private suspend fun submitCommentRequest(user: User?, postId: Int, context: Context, onSubmittingChange: (Boolean) -> Unit, commentInput: String, onCommentInputChange: (String) -> Unit, replyParentId: Int, onReplyChange: (Int) -> Unit, onPlaceholderChange: (String) -> Unit, coroutineScope: CoroutineScope, onLoadingChange: (Boolean) -> Unit, onCommentsChange: (List<Comment>) -> Unit) {
    onSubmittingChange(true)
    try {
        val response = RetrofitClient.apiService.addComment(AddCommentRequest(userId = user?.id ?: 0, postId = postId, content = commentInput.trim(), parentId = replyParentId))
        if (response.success) {
            Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show()
            onCommentInputChange("")
            onReplyChange(0)
            onPlaceholderChange("说点什么吧...")
            loadComments(coroutineScope, postId, onLoadingChange, onCommentsChange)
        } else {
            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "发表失败", Toast.LENGTH_SHORT).show()
        e.printStackTrace()
    } finally {
        onSubmittingChange(false)
    }
}

/** Likes (or unlikes) a comment; the returned count replaces the shown one. */
private suspend fun likeCommentRequest(user: User?, comment: Comment, onLikingChange: (Boolean) -> Unit, onLikeCountChange: (Int) -> Unit) {
    onLikingChange(true)
    try {
        val response = RetrofitClient.apiService.likeComment(LikeCommentRequest(userId = user?.id ?: 0, commentId = comment.id))
        if (response.success && response.likeCount != null) onLikeCountChange(response.likeCount)
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        onLikingChange(false)
    }
}
