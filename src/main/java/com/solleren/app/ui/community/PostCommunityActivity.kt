/*
 * The activity reads a postId extra and shows a Compose form that publishes a new community post
 * or edits an existing one. Every form field lives in a remembered MutableState. Two
 * LaunchedEffects fill those states: one loads the board list, and the other preloads an existing
 * post for editing. The image pickers pass their results, together with the states they write, to
 * upload helpers. uploadImage sends one image per call. The submit button gets all the states to
 * build its click action, and isSubmitting disables the button while it is true.
 */
package com.solleren.app.ui.community

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solleren.app.data.Category
import com.solleren.app.data.User
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.theme.QianTaiTheme
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import android.widget.Toast
import com.solleren.app.repository.UserRepository
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 帖子社区页面 Activity
 * 
 * 功能说明：
 * - 托管 PostCommunityScreen Compose UI
 * - 接收帖子ID参数并传递给 Screen
 * - 处理返回和导航事件（均关闭当前页面）
 */
class PostCommunityActivity : ComponentActivity() {

    /**
     * The post id arrives as an Intent extra, and every navigation event only ends this activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // A null intent or a missing extra both give 0, which the screen treats as a new post: the
        // title reads "发布帖子" and the edit preload is skipped.
        val postId = intent?.getIntExtra("postId", 0) ?: 0
        
        setContent {
            QianTaiTheme {
                // Both callbacks call finish(), so going back and leaving after a submit both
                // return to the screen that started this activity.
                PostCommunityScreen(
                    postId = postId,
                    onNavigateBack = { finish() },
                    onNavigateToCommunity = { finish() }
                )
            }
        }
    }
}

/**
 * 发帖 / 编辑帖子：board, title, content, cover, inline images, permission with coin price, link.
 * postId 0 publishes a new post; otherwise the post is loaded for editing and saved under its id.
 */
@Composable
fun PostCommunityScreen(postId: Int, onNavigateBack: () -> Unit, onNavigateToCommunity: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val authViewModel: AuthViewModel = viewModel()
    val user = authViewModel.currentUser.collectAsState(initial = null)
    val categories = remember { mutableStateOf<List<Category>>(emptyList()) }
    // 0 is the "nothing chosen" value; unless a category has id 0, the board field shows "请选择分类".
    val selectedCategoryId = remember { mutableStateOf(0) }
    val categoryMenuExpanded = remember { mutableStateOf(false) }
    val title = remember { mutableStateOf("") }
    val content = remember { mutableStateOf("") }
    // cover holds the full image URL, while coverInput holds only the text shown in the field.
    val cover = remember { mutableStateOf("") }
    val coverInput = remember { mutableStateOf("") }
    val images = remember { mutableStateOf<List<String>>(emptyList()) }
    // The values are the keys of permissionOptions; "none" means free to read.
    val permission = remember { mutableStateOf("none") }
    val permissionMenuExpanded = remember { mutableStateOf(false) }
    // Kept as text for the field; the preload leaves it empty when the stored price is 0.
    val coinAmount = remember { mutableStateOf("") }
    val permUrl = remember { mutableStateOf("") }
    val isSubmitting = remember { mutableStateOf(false) }
    val permissionOptions = listOf("none" to "免费", "vip" to "VIP", "svip" to "SVIP", "coin" to "金币")

    // Keyed on Unit, so it loads once while the screen stays composed; a failed request is only
    // printed and leaves the board menu with no entries.
    LaunchedEffect(Unit) {
        try {
            categories.value = RetrofitClient.apiService.getCategories("community").categories
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Keyed on the user id because currentUser starts as null; the effect runs again once a user
    // is emitted, and only then can the edit detail be requested.
    LaunchedEffect(postId, user.value?.id) {
        val userId = user.value?.id ?: return@LaunchedEffect
        if (postId <= 0) return@LaunchedEffect
        try {
            // If the response has no post, the form keeps its blank defaults.
            RetrofitClient.apiService.getMyCommunityPostEditDetail(userId, postId).post?.let { p ->
                selectedCategoryId.value = p.categoryId
                title.value = p.title
                content.value = p.content
                cover.value = p.cover
                // Only the last path segment is shown; for example, a cover of ".../covers/a1.jpg"
                // shows as "a1.jpg".
                coverInput.value = p.cover.substringAfterLast('/')
                permission.value = p.permission
                // A price of 0 becomes "" rather than "0", so the coin field starts empty.
                coinAmount.value = if (p.coinAmount > 0) p.coinAmount.toString() else ""
                permUrl.value = p.permUrl
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // GetContent returns null when the user cancels, and in that case nothing is uploaded.
    val coverPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { uploadCoverFromPicker(context, uri, cover, coverInput) }
    }
    // GetMultipleContents gives an empty list on cancel, and that list is still handed to the
    // upload helper.
    val imagesPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        scope.launch { uploadInlineImages(uris, context, images) }
    }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(if (postId > 0) "编辑帖子" else "发布帖子", color = Color.White) },
                navigationIcon = { BackArrowContent(onNavigateBack)() },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF0E0E0E))
            )
        },
        containerColor = Color(0xFF0E0E0E)
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The handler objects built here receive the MutableState holders themselves, so they
            // can change the form state from outside this function.
            ExposedDropdownMenuBox(expanded = categoryMenuExpanded.value, onExpandedChange = CategoryMenuToggle(categoryMenuExpanded)) {
                OutlinedTextField(
                    value = categories.value.firstOrNull { it.id == selectedCategoryId.value }?.title ?: "请选择分类",
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("分类") },
                    trailingIcon = { CategoryTrailingIcon(categoryMenuExpanded)() },
                    modifier = Modifier.menuAnchor().fillMaxWidth()
                )
                ExposedDropdownMenu(expanded = categoryMenuExpanded.value, onDismissRequest = CloseCategoryMenu(categoryMenuExpanded)) {
                    categories.value.forEach { category ->
                        DropdownMenuItem(text = { CategoryItemLabel(category)() }, onClick = { selectedCategoryId.value = category.id; categoryMenuExpanded.value = false })
                    }
                }
            }
            OutlinedTextField(value = title.value, onValueChange = { title.value = it }, label = { Text("标题") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = content.value, onValueChange = { content.value = it }, label = { Text("内容") }, modifier = Modifier.fillMaxWidth().height(160.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The change handler gets both coverInput and cover, so typing in the field can
                // affect the stored cover URL as well as the shown text.
                OutlinedTextField(value = coverInput.value, onValueChange = CoverInputChangeHandler(coverInput, cover), label = { Text("封面") }, singleLine = true, modifier = Modifier.weight(1f))
                // The label depends on cover, not on the typed text: it shows "上传" when no URL is
                // set and "更换" once one is set.
                OutlinedButton(onClick = CoverPickerLaunchHandler(coverPicker)) { Text(if (cover.value.isEmpty()) "上传" else "更换") }
                if (cover.value.isNotEmpty()) TextButton(onClick = ClearCoverHandler(cover, coverInput)) { Text("清除") }
            }
            // The count is simply the size of the images list.
            OutlinedButton(onClick = { imagesPicker.launch("image/*") }) { Text("插入图片（已添加 ${images.value.size} 张）") }
            ExposedDropdownMenuBox(expanded = permissionMenuExpanded.value, onExpandedChange = { permissionMenuExpanded.value = it }) {
                OutlinedTextField(
                    value = permissionOptions.firstOrNull { it.first == permission.value }?.second ?: permission.value,
                    onValueChange = {},
                    readOnly = true,
                    label = { Text("查看权限") },
                    modifier = Modifier.menuAnchor().fillMaxWidth()
                )
                ExposedDropdownMenu(expanded = permissionMenuExpanded.value, onDismissRequest = { permissionMenuExpanded.value = false }) {
                    permissionOptions.forEach { (value, label) ->
                        DropdownMenuItem(text = { Text(label) }, onClick = { permission.value = value; permissionMenuExpanded.value = false })
                    }
                }
            }
            // The price field is shown only for "coin"; switching to another permission hides it
            // but keeps coinAmount's value.
            if (permission.value == "coin") {
                OutlinedTextField(value = coinAmount.value, onValueChange = CoinAmountFilter(coinAmount), label = { Text("金币数") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            }
            OutlinedTextField(value = permUrl.value, onValueChange = PermUrlChangeHandler(permUrl), label = { Text("资源链接") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // While isSubmitting is true the button is disabled, which blocks a second submit of
            // the same form.
            Button(
                onClick = SubmitPostAction(context, scope, selectedCategoryId, title, permission, coinAmount, permUrl, cover, isSubmitting, postId, onNavigateToCommunity, content, images, user),
                enabled = !isSubmitting.value,
                modifier = Modifier.fillMaxWidth().height(48.dp),
                content = { PublishButtonLabel(isSubmitting)(this) }
            )
        }
    }
}

/** Uploads one picked image for the given scene (community_cover / community_inline); returns its URL or null. */
internal suspend fun uploadImage(context: Context, uri: Uri, scene: String): String? {
    // Reads the whole image into memory, then posts the user id, the scene and the file as one
    // multipart request.
    val resolver = context.contentResolver
    // If the Uri cannot be opened, the function returns null before any network call.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return null
    // When the resolver reports no MIME type, "image/jpeg" is assumed.
    val type = resolver.getType(uri) ?: "image/jpeg"
    // If no user is stored, id 0 is sent.
    val id = UserRepository(context).getCurrentUser().firstOrNull()?.id ?: 0
    // The file name comes from the MIME subtype; for example, "image/png" gives "upload.png" and
    // the fallback gives "upload.jpeg".
    val file = MultipartBody.Part.createFormData("file", "upload." + type.substringAfter('/'), bytes.toRequestBody(type.toMediaTypeOrNull()))
    val response = RetrofitClient.apiService.uploadImage(
        id.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
        scene.toRequestBody("text/plain".toMediaTypeOrNull()),
        file
    )
    // On failure a Toast shows the server's message, or "上传失败" if there is none; on success the
    // returned url may itself be null.
    if (!response.success) Toast.makeText(context, response.message ?: "上传失败", Toast.LENGTH_SHORT).show()
    return if (response.success) response.url else null
}

// Read and write the post form's state.
internal fun titleValue(state: State<String>) = state.value
/**
 * Each reader returns the holder's current value, so a call made during composition subscribes
 * that scope to later changes.
 */
internal fun contentValue(state: State<String>) = state.value
internal fun coverValue(state: State<String>) = state.value
/**
 * Returns the same value as coverValue.
 */
internal fun getCover(state: State<String>) = state.value
/**
 * Setters assign value on the MutableState, and Compose recomposes anything that read it.
 */
internal fun setCover(state: MutableState<String>, value: String) { state.value = value }
internal fun setCoverInput(state: MutableState<String>, value: String) { state.value = value }
internal fun imagesValue(state: State<List<String>>) = state.value
/**
 * Returns the same list as imagesValue.
 */
internal fun getImages(state: State<List<String>>) = state.value
/**
 * The list is replaced as a whole, because only assigning a new value triggers recomposition.
 */
internal fun setImages(state: MutableState<List<String>>, value: List<String>) { state.value = value }
internal fun permissionValue(state: State<String>) = state.value
internal fun permUrlValue(state: State<String>) = state.value
internal fun setPermUrl(state: MutableState<String>, value: String) { state.value = value }
internal fun coinAmountValue(state: State<String>) = state.value
internal fun setCoinAmount(state: MutableState<String>, value: String) { state.value = value }
internal fun selectedCategoryIdValue(state: State<Int>) = state.value
internal fun userValue(state: State<User?>) = state.value
internal fun setSubmitting(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isSubmittingValue(state: State<Boolean>) = state.value
internal fun setCategoryMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isCategoryMenuExpandedValue(state: State<Boolean>) = state.value
internal fun isPermissionMenuExpanded(state: State<Boolean>) = state.value
