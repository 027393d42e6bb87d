/*
 * Compose screens for editing a user's payout accounts and for requesting withdrawals, plus the
 * styling and upload helpers they share. WalletsScreen loads one WalletInfo per channel key
 * ("alipay", "wechat", "usdt") once the current user id is known. updateFormData then copies the
 * active channel's entry into editable text state, and saving sends that channel back and merges
 * it into the local map. Picking a QR image goes through uploadQRCode, which copies the picked
 * content to a cache file, posts it as multipart and returns the remote URL with the local display
 * name. WithdrawScreen loads balance, minimum amount, methods and records, checks the entered
 * amount locally before submitting, then reloads balance and records.
 */
package com.solleren.app.ui.mine

import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.solleren.app.data.SaveWalletRequest
import com.solleren.app.data.WalletInfo
import com.solleren.app.data.WithdrawRequest
import com.solleren.app.data.WithdrawalRecord
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.theme.CommonDialog
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.FileOutputStream

/**
 * Filled style for primary actions; the disabled fill is what the submit button shows while
 * isSubmitting turns it off.
 */
@Composable
private fun primaryButtonColors() = ButtonDefaults.buttonColors(
    containerColor = MineColors.Primary,
    disabledContainerColor = MineColors.Disabled
)

/**
 * Only the container fill is overridden; text and disabled colors stay at the Material defaults.
 */
@Composable
private fun secondaryButtonColors() = ButtonDefaults.buttonColors(
    containerColor = MineColors.SurfaceLight
)

/**
 * Shared by every text field on both screens, so edit here to restyle them all; the indicator
 * switches from the light surface tone to the primary color on focus.
 */
@Composable
private fun inputFieldColors() = TextFieldDefaults.colors(
    focusedTextColor = MineColors.TextPrimary,
    unfocusedTextColor = MineColors.TextPrimary,
    focusedContainerColor = MineColors.SurfaceDark,
    unfocusedContainerColor = MineColors.SurfaceDark,
    cursorColor = MineColors.Primary,
    focusedIndicatorColor = MineColors.Primary,
    unfocusedIndicatorColor = MineColors.SurfaceLight
)

/**
 * Container color used by the balance card and every withdrawal record card.
 */
@Composable
private fun cardColors() = CardDefaults.cardColors(
    containerColor = MineColors.Surface
)

// ==================== Components ====================

@Composable
private fun MessageBar(
    message: String,
    isError: Boolean = false,
    modifier: Modifier = Modifier
) {
    // The fill is picked by isError, red for errors and green otherwise, at 0.9 alpha so the
    // background shows through slightly.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(AppDimens.CornerRadius),
        color = if (isError) MineColors.Error.copy(alpha = 0.9f) else MineColors.Success.copy(alpha = 0.9f)
    ) {
        Text(
            text = message,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = MineColors.TextPrimary,
            fontSize = 14.sp,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Selection is a string comparison of value against selected, so callers pass keys rather than
 * indexes; for example value "usdt" with selected "usdt" gives bold primary text and a visible
 * underline.
 */
@Composable
private fun TabButton(
    label: String,
    value: String,
    selected: String,
    onClick: () -> Unit
) {
    val isSelected = selected == value
    
    // clickable comes before padding in the chain, so the touch area includes the 8dp horizontal
    // padding and not just the text.
    Column(
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = label,
            fontSize = 15.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
            color = if (isSelected) MineColors.Primary else MineColors.TextSecondary
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The underline is always laid out and only made transparent when unselected, so the tab
        // keeps the same height in both states.
        Box(
            modifier = Modifier
                .width(24.dp)
                .height(2.dp)
                .background(
                    color = if (isSelected) MineColors.Primary else Color.Transparent,
                    shape = RoundedCornerShape(1.dp)
                )
        )
    }
}

// ==================== Screens ====================

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletsScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Index into both tabs and tabValues, so the two lists must keep the same length and order; it
    // also indexes tabPositions in the TabRow indicator.
    var selectedTab by remember { mutableStateOf(0) }
    val tabs = listOf("支付宝", "微信", "USDT")
    val tabValues = listOf("alipay", "wechat", "usdt")
    
    // Last loaded or last saved account per channel key; the text states below hold unsaved edits
    // for the visible tab only.
    var wallets by remember { mutableStateOf<Map<String, WalletInfo>>(emptyMap()) }
    var isLoading by remember { mutableStateOf(true) }
    var isUploading by remember { mutableStateOf(false) }
    
    var realName by remember { mutableStateOf("") }
    var account by remember { mutableStateOf("") }
    // qrcodeUrl is the text shown in the field, usually just a file name, while actualQrcodeUrl is
    // the full value that is previewed and saved; a URL ending in "/wallets/qr.png?v=2" shows as
    // "qr.png".
    var qrcodeUrl by remember { mutableStateOf("") }
    var actualQrcodeUrl by remember { mutableStateOf("") }
    // Starts as null, so the load effect below waits until a user is emitted.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    // Scope tied to this composition; leaving the screen cancels any upload or save still running.
    val scope = rememberCoroutineScope()
    
    // 图片选择器
    val imagePickerLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // The picker result arrives outside composition, so a coroutine is needed for the
            // suspend upload; a null uri, as when the picker is dismissed, does nothing.
            scope.launch {
                // While true, the link field and the upload button are disabled, so a second pick
                // cannot start during an upload.
                isUploading = true
                try {
                    val result = uploadQRCode(user?.id ?: 0, it)
                    if (result != null) {
                        // The pair is (remote URL, local display name), so after an upload the
                        // field shows the picked file's own name rather than the name in the
                        // returned URL.
                        actualQrcodeUrl = result.first
                        qrcodeUrl = result.second
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: CancellationException) {
                    // Rethrown so that cancelling the coroutine is not reported as a failed upload
                    // by the catch below.
                    throw e
                } catch (e: Exception) {
                    Toast.makeText(context, "上传失败: ${e.message}", Toast.LENGTH_SHORT).show()
                } finally {
                    // Runs on success, failure and cancellation alike, so the controls are always
                    // re-enabled.
                    isUploading = false
                }
            }
        }
    }
    
    // 加载钱包信息
    LaunchedEffect(user?.id) {
        // The effect is keyed on the user id, so it reruns when the id changes; with no user it
        // returns early and isLoading stays true, keeping the spinner visible.
        if (user == null) return@LaunchedEffect
        
        isLoading = true
        try {
            val response = RetrofitClient.apiService.getWallets(user!!.id)
            if (response.success) {
                // Map keys must match tabValues exactly, or tab switches find no entry and show
                // empty fields; the form is then filled from the alipay entry to match the initial
                // tab.
                wallets = mapOf(
                    "alipay" to response.wallets.alipay,
                    "wechat" to response.wallets.wechat,
                    "usdt" to response.wallets.usdt
                )
                
                // 填充默认tab（支付宝）
                updateFormData("alipay", wallets) { rn, acc, url ->
                    realName = rn
                    account = acc
                    qrcodeUrl = extractFileName(url)
                    actualQrcodeUrl = url
                }
            } else {
                // On a failed response every channel gets an empty WalletInfo, so the screen still
                // renders and each tab starts with blank fields; the catch below does the same for
                // thrown errors.
                Log.e("WalletsScreen", "Load wallets failed: ${response.message}")
                wallets = mapOf(
                    "alipay" to WalletInfo("", "", ""),
                    "wechat" to WalletInfo("", "", ""),
                    "usdt" to WalletInfo("", "", "")
                )
                updateFormData("alipay", wallets) { rn, acc, url ->
                    realName = rn
                    account = acc
                    qrcodeUrl = extractFileName(url)
                    actualQrcodeUrl = url
                }
            }
        } catch (e: Exception) {
            Log.e("WalletsScreen", "Load wallets error", e)
            wallets = mapOf(
                "alipay" to WalletInfo("", "", ""),
                "wechat" to WalletInfo("", "", ""),
                "usdt" to WalletInfo("", "", "")
            )
            updateFormData("alipay", wallets) { rn, acc, url ->
                realName = rn
                account = acc
                qrcodeUrl = extractFileName(url)
                actualQrcodeUrl = url
            }
        } finally {
            // Clears the spinner after success, failure or an exception, so the form or the empty
            // fallback is always shown.
            isLoading = false
        }
    }
    
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("收款账户", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.Surface)
            )
        },
        containerColor = AppColors.Background
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
// The save button is emitted at the end of this same scrolling column, after the form, once
// loading has finished.
Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 72.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.Start
            ) {
                // While loading, only the spinner is shown and neither the tabs nor the save
                // button exist.
                if (isLoading) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.Primary)
                    }
                } else {
                    // Tab 栏
                    TabRow(
                        selectedTabIndex = selectedTab,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MineColors.Surface),
                        containerColor = MineColors.Surface,
                        contentColor = MineColors.TextPrimary,
                        indicator = { tabPositions: List<TabPosition> ->
                            TabRowDefaults.Indicator(
                                modifier = with(TabRowDefaults) {
                                    // tabPositions has one entry per Tab below, so selectedTab
                                    // must stay within 0..2 for this lookup.
                                    Modifier.tabIndicatorOffset(tabPositions[selectedTab])
                                },
                                color = MineColors.Primary
                            )
                        }
                    ) {
                        // Switching tabs reloads the fields from the wallets map and discards
                        // unsaved edits; a name typed on the alipay tab is gone after visiting
                        // wechat and coming back unless it was saved first.
                        tabs.forEachIndexed { index, title ->
                            Tab(
                                selected = selectedTab == index,
                                onClick = {
                                    selectedTab = index
                                    updateFormData(tabValues[index], wallets) { rn, acc, url ->
                                        realName = rn
                                        account = acc
                                        actualQrcodeUrl = url
                                        qrcodeUrl = extractFileName(url)
                                    }
                                },
                                text = { Text(title, fontSize = 14.sp) }
                            )
                        }
                    }
                    
                    // 表单区域
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // 真实姓名（USDT不显示）
                        if (tabValues[selectedTab] != "usdt") {
                            // Alipay and wechat show a name field and an account field; only the
                            // account placeholder differs between them.
                            Text("真实姓名", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 6.dp))
                            OutlinedTextField(
                                value = realName,
                                onValueChange = { realName = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("请输入真实姓名") },
                                colors = inputFieldColors()
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            
                            Text("收款账号", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 6.dp))
                            OutlinedTextField(
                                value = account,
                                onValueChange = { account = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = {
                                    Text(if (tabValues[selectedTab] == "alipay") "请输入支付宝账号" else "请输入微信账号")
                                },
                                colors = inputFieldColors()
                            )
                        } else {
                            // For USDT the account state holds the receiving address, and realName
                            // is hidden but is still sent on save with whatever value the usdt
                            // entry loaded.
                            Text("收款地址", color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 6.dp))
                            OutlinedTextField(
                                value = account,
                                onValueChange = { account = it },
                                modifier = Modifier.fillMaxWidth(),
                                placeholder = { Text("请输入USDT收款地址") },
                                colors = inputFieldColors()
                            )
                        }
                        
                        Spacer(modifier = Modifier.height(16.dp))
                        
                        // 收款码
                        Text(
                            if (tabValues[selectedTab] == "usdt") "收款二维码" else "收款码",
                            color = Color.White, fontSize = 14.sp, modifier = Modifier.padding(bottom = 6.dp)
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Typing sets both states to the same text, so a pasted full link is
                            // previewed and saved as typed, while editing a shown file name makes
                            // that name the saved value.
                            OutlinedTextField(
                                value = qrcodeUrl,
                                onValueChange = { qrcodeUrl = it; actualQrcodeUrl = it },
                                modifier = Modifier.weight(1f),
                                enabled = !isUploading,
                                placeholder = { Text("图片链接") },
                                singleLine = true,
                                colors = inputFieldColors()
                            )
                            // Opens the system content picker limited to image MIME types; the
                            // result goes to the launcher callback above.
                            Button(
                                onClick = {
                                    imagePickerLauncher.launch("image/*")
                                },
                                modifier = Modifier.height(AppDimens.ButtonHeight),
                                enabled = !isUploading,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MineColors.Primary,
                                    disabledContainerColor = MineColors.Disabled
                                )
                            ) {
                                if (isUploading) {
                                    CircularProgressIndicator(
                                        modifier = Modifier.size(18.dp),
                                        color = Color.White,
                                        strokeWidth = 2.dp
                                    )
                                } else {
                                    Text("上传", fontSize = 14.sp)
                                }
                            }
                        }
                        
                        Text(
                            "可直接粘贴图片链接，或点击上传按钮选择图片",
                            color = MineColors.TextSecondary,
                            fontSize = 12.sp,
                            modifier = Modifier.padding(top = 4.dp)
                        )
                        
                        // 二维码预览（使用Coil加载远程图片）
                        if (actualQrcodeUrl.isNotEmpty()) {
                            // The preview appears only when there is a full value to load, and
                            // Coil fetches it from actualQrcodeUrl, not from the displayed name.
                            Spacer(modifier = Modifier.height(12.dp))
                            Box(
                                modifier = Modifier.fillMaxWidth().wrapContentWidth(Alignment.CenterHorizontally)
                            ) {
                                AsyncImage(
                                    model = actualQrcodeUrl,
                                    contentDescription = "收款码预览",
                                    modifier = Modifier.size(200.dp),
                                    contentScale = ContentScale.Fit
                                )
                            }
                        }
                        
                        // Extra bottom space below the form before the save button.
                        Spacer(modifier = Modifier.height(80.dp))
                    }
                }
            
            // 底部提交按钮
            if (!isLoading) {
                // Saves only the channel of the current tab; other channels are sent separately
                // when their own tab is saved.
                Button(
                    onClick = {
                        val currentUser = user
                        if (currentUser != null) {
                            // Values are copied before launching, so the request carries what was
                            // on screen at tap time even if the user switches tabs while it runs.
                            val channel = tabValues[selectedTab]
                            val savedRealName = realName
                            val savedAccount = account
                            val savedQrcodeUrl = actualQrcodeUrl
                            scope.launch {
                                try {
                                    // Positional arguments: user id, channel key, name, account or
                                    // address, then the full QR value.
                                    val response = RetrofitClient.apiService.saveWallet(SaveWalletRequest(
                                        currentUser.id, channel, savedRealName, savedAccount, savedQrcodeUrl
                                    ))
                                    if (response.success) {
                                        // Merging the saved entry into a new map updates state, so
                                        // leaving this tab and coming back shows the saved values
                                        // without reloading from the server.
                                        wallets = wallets + (channel to WalletInfo(
                                            realName = savedRealName,
                                            account = savedAccount,
                                            qrcodeUrl = savedQrcodeUrl
                                        ))
                                        Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                                    } else {
                                        // Shows the server's message when present, otherwise a
                                        // generic failure text.
                                        Toast.makeText(context, response.message ?: "保存失败", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp)
                        .height(AppDimens.LargeButtonHeight),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MineColors.Primary
                    )
                ) {
                    Text("保存", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            }
            }
        }
    }
}

/**
 * Looks up the channel's entry and passes name, account and raw QR value to the callback, with
 * empty strings when the entry or a field is missing; callers derive the displayed file name
 * themselves.
 */
private fun updateFormData(
    channel: String,
    wallets: Map<String, WalletInfo>,
    onUpdate: (String, String, String) -> Unit
) {
    val wallet = wallets[channel]
    val realName = wallet?.realName ?: ""
    val account = wallet?.account ?: ""
    val qrcodeUrl = wallet?.qrcodeUrl ?: ""
    onUpdate(realName, account, qrcodeUrl)
}

/**
 * Keeps the text after the last slash and drops any query; "…/wallets/qr.png?v=2" gives "qr.png",
 * a string with no slash keeps everything before any '?', and blank input gives an empty string.
 */
private fun extractFileName(url: String): String {
    if (url.isBlank()) return ""
    return try {
        url.substringAfterLast('/').substringBefore('?')
    } catch (e: Exception) {
        url
    }
}

/**
 * Reads the picked image through the content resolver, writes it to a temp file, uploads it with
 * the user id and a "wallets" folder, and returns (remote URL, display name); any failure returns
 * null, while cancellation is rethrown.
 */
internal suspend fun uploadQRCode(userId: Int, imageUri: Uri): Pair<String, String>? {
    try {
        // 获取Application的Context
        val appContext = RetrofitClient.appContext
        val contentResolver = appContext.contentResolver
        
        // 从URI获取文件信息
        var fileName = "qrcode.jpg"
        // Keeps the default name when the query returns no cursor, no rows or no display-name
        // column; use closes the cursor either way.
        contentResolver.query(imageUri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DISPLAY_NAME)
                if (nameIndex >= 0) {
                    fileName = cursor.getString(nameIndex) ?: "qrcode.jpg"
                }
            }
        }
        
        // 从文件名后缀推断MIME类型（优先使用文件名），如果无法推断则使用ContentResolver
        val extension = fileName.substringAfterLast('.', "jpg")
        // Only names with an extension this table does not know, such as "heic", fall back to the
        // resolver's type, and then to image/jpeg if that is null too.
        val mimeType = when (extension.lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> contentResolver.getType(imageUri) ?: "image/jpeg"
        }
        
        Log.d("WalletScreen", "Upload QRCode - fileName: $fileName, mimeType: $mimeType")
        
        // 从URI读取文件内容
        val inputStream = contentResolver.openInputStream(imageUri) ?: return null
        
        // 创建临时文件
        val tempFile = inputStream.use { input ->
            File.createTempFile("qrcode_", ".${extension}", appContext.cacheDir).also { file ->
                FileOutputStream(file).use { output ->
                    input.copyTo(output)
                }
            }
        }
        
        // 创建multipart请求
        val requestFile = tempFile.asRequestBody(mimeType.toMediaTypeOrNull())
        // The form field name "file" and the display name are what the server receives for the
        // image part.
        val filePart = MultipartBody.Part.createFormData("file", fileName, requestFile)
        // The user id and the folder name travel as plain-text multipart parts next to the file.
        val userId_part = userId.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        val folder_part = "wallets".toRequestBody("text/plain".toMediaTypeOrNull())
        
        // 调用后端API上传
        val response = try {
            RetrofitClient.apiService.uploadImage(
                userId_part,
                folder_part,
                filePart
            )
        } finally {
            // 删除临时文件
            tempFile.delete()
        }
        
        // A successful response with no url still returns null, so the caller reports failure and
        // keeps the old QR value.
        if (response.success) {
            Log.d("WalletScreen", "Upload success: ${response.url}")
            return response.url?.let { Pair(it, fileName) }
        } else {
            Log.e("WalletScreen", "Upload failed: ${response.message}")
            return null
        }
    } catch (e: CancellationException) {
        // Rethrown so the caller's coroutine can finish cancelling instead of getting null.
        throw e
    } catch (e: Exception) {
        Log.e("WalletScreen", "Upload error", e)
        e.printStackTrace()
        return null
    }
}

/**
 * Shows method and amount on one row with the status on the right; the amount always has two
 * decimals, so 12.5 reads "¥12.50".
 */
@Composable
fun WithdrawalRecordCard(record: WithdrawalRecord) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(AppDimens.CornerRadius),
        colors = cardColors()
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    "${record.methodText} 提现 ¥${String.format("%.2f", record.amount)}",
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )
                Text(
                    record.statusText,
                    color = when(record.status) {
                        "pending" -> AppColors.Warning
                        "rejected" -> AppColors.Error
                        "paid" -> AppColors.Success
                        "approved" -> AppColors.Info
                        else -> AppColors.TextSecondary
                    },
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Text(
                "时间：${record.createdAt}",
                color = Color.Gray,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp)
            )
            // The remark line appears only for a non-empty remark.
            if (record.remark.isNotEmpty()) {
                Text(
                    "备注：${record.remark}",
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * Loads withdrawal info for the current user, lets the user pick a method and enter an amount,
 * checks both locally, submits, then refreshes balance and records and shows a confirmation
 * dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WithdrawScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onNavigateToWallets: () -> Unit
) {
    // Balance stays the server's string and is shown as is, while the minimum is a Double because
    // the submit check compares against it.
    var balance by remember { mutableStateOf("0.00") }
    var minWithdrawAmount by remember { mutableStateOf(0.0) }
    // Decides whether method buttons or the prompt to set up accounts are shown.
    var availableMethods by remember { mutableStateOf(emptyList<String>()) }
    var records by remember { mutableStateOf(emptyList<WithdrawalRecord>()) }
    var isLoading by remember { mutableStateOf(true) }
    // Both messages render at the top of the list; a new submit clears them first.
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var successMessage by remember { mutableStateOf<String?>(null) }
    var showSuccessDialog by remember { mutableStateOf(false) }
    // Guards against double submits: it disables the button and the click handler also checks it.
    var isSubmitting by remember { mutableStateOf(false) }
    
    // Stays empty until loading picks a default, and an empty value blocks submitting.
    var selectedMethod by remember { mutableStateOf("") }
    var amount by remember { mutableStateOf("") }
    
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val scope = rememberCoroutineScope()
    
    // 初始化加载
    LaunchedEffect(user?.id) {
        // Keyed on the user id; with no user isLoading stays true and only the spinner shows.
        if (user == null) return@LaunchedEffect
        
        isLoading = true
        errorMessage = null
        
        try {
            val response = RetrofitClient.apiService.getWithdrawalsInfo(user!!.id, 1)
            if (response.success) {
                balance = response.balance
                minWithdrawAmount = response.minWithdrawAmount
                availableMethods = response.availableMethods
                records = response.records
                
                // 设置默认选中第一个可用方式
                if (availableMethods.isNotEmpty()) {
                    // Defaults to the first method only when there is one; otherwise
                    // selectedMethod stays empty and the method check in the submit handler stops
                    // a request.
                    selectedMethod = availableMethods[0]
                }
            } else {
                // Falls back to a generic load-failed text when the server sends no message.
                errorMessage = response.message ?: "加载失败"
            }
        } catch (e: Exception) {
            // Thrown errors show the exception message; the balance card still renders with its
            // starting values.
            errorMessage = "网络错误: ${e.message}"
            e.printStackTrace()
        } finally {
            isLoading = false
        }
    }
    
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("提现", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.SemiBold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "返回", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppColors.Surface)
            )
        },
        containerColor = AppColors.Background
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Only the spinner is shown while loading, so no input can be submitted before the
            // minimum and methods arrive.
            if (isLoading) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = AppColors.Primary)
                    }
                }
            } else {
                // 错误/成功消息
                errorMessage?.let { message ->
                    item { Text(message, color = MineColors.Error, fontSize = 14.sp) }
                }
                successMessage?.let { message ->
                    item { Text(message, color = MineColors.Success, fontSize = 14.sp) }
                }

                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(AppDimens.CornerRadius),
                        colors = cardColors()
                    ) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Text("可提现余额", color = MineColors.TextSecondary, fontSize = 13.sp)
                            // The balance is printed verbatim after the currency sign, unlike the
                            // minimum below, which is formatted to two decimals.
                            Text("¥$balance", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                            Text(
                                "最低提现金额：¥${String.format("%.2f", minWithdrawAmount)}",
                                color = MineColors.TextSecondary,
                                fontSize = 12.sp,
                                modifier = Modifier.padding(top = 4.dp)
                            )
                        }
                    }
                }

                item {
                    Text("提现方式", color = Color.White, fontSize = 14.sp)
                }
                // With no methods, the user is sent to the wallets screen through
                // onNavigateToWallets instead of seeing method buttons.
                if (availableMethods.isEmpty()) {
                    item {
                        Column {
                            Text("暂无可用的收款方式，请先设置收款账户", color = MineColors.TextSecondary, fontSize = 13.sp)
                            Spacer(modifier = Modifier.height(8.dp))
                            Button(onClick = onNavigateToWallets, colors = primaryButtonColors()) {
                                Text("设置收款账户")
                            }
                        }
                    }
                } else {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // The button matching selectedMethod gets the primary fill and the
                            // rest the light surface fill.
                            availableMethods.forEach { method ->
                                Button(
                                    onClick = { selectedMethod = method },
                                    colors = if (selectedMethod == method) {
                                        primaryButtonColors()
                                    } else {
                                        ButtonDefaults.buttonColors(containerColor = MineColors.SurfaceLight)
                                    }
                                ) {
                                    // Known keys get a display label, and any other key is shown
                                    // as received.
                                    Text(
                                        when (method) {
                                            "alipay" -> "支付宝"
                                            "wechat" -> "微信"
                                            "usdt" -> "USDT"
                                            else -> method
                                        }
                                    )
                                }
                            }
                        }
                    }
                }

                item {
                    // Holds raw text; it is parsed only when the submit button is tapped.
                    OutlinedTextField(
                        value = amount,
                        onValueChange = { amount = it },
                        modifier = Modifier.fillMaxWidth(),
                        placeholder = { Text("请输入提现金额") },
                        singleLine = true,
                        colors = inputFieldColors()
                    )
                }

                item {
                    Button(
                        onClick = {
                            val currentUser = user
                            val value = amount.toDoubleOrNull()
                            if (currentUser != null && !isSubmitting) {
                                // Checks run in order and stop at the first failure: a method,
                                // then a number above zero, then the minimum. With a minimum of
                                // 10.0, "9.99" shows the minimum message, "abc" or "0" shows the
                                // invalid-amount message, and "10" passes. Taps with no user or
                                // during a submit do nothing.
                                if (selectedMethod.isEmpty()) {
                                    errorMessage = "请选择提现方式"
                                } else if (value == null || value <= 0) {
                                    errorMessage = "请输入有效的提现金额"
                                } else if (value < minWithdrawAmount) {
                                    errorMessage = "最低提现金额为 ¥${String.format("%.2f", minWithdrawAmount)}"
                                } else {
                                    errorMessage = null
                                    successMessage = null
                                    // Set before launching so the button disables at once and a
                                    // quick second tap finds the guard set.
                                    isSubmitting = true
                                    scope.launch {
                                        try {
                                            // The request carries the parsed Double, not the raw
                                            // text.
                                            val response = RetrofitClient.apiService.submitWithdraw(WithdrawRequest(
                                                currentUser.id, selectedMethod, value
                                            ))
                                            if (response.success) {
                                                successMessage = "提现申请已提交"
                                                // Opens the confirmation dialog and leaves the
                                                // success text in the list until the next submit
                                                // clears it.
                                                showSuccessDialog = true
                                                // Clearing the amount keeps the same value from
                                                // being sent again by accident.
                                                amount = ""
                                                // Refreshes the balance and records after a
                                                // successful submit. If the refresh fails, the old
                                                // values stay and no error is shown.
                                                val info = try {
                                                    RetrofitClient.apiService.getWithdrawalsInfo(currentUser.id, 1)
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                    null
                                                }
                                                // Only balance and records are replaced; the minimum
                                                // and the method list keep their loaded values.
                                                if (info != null && info.success) {
                                                    balance = info.balance
                                                    records = info.records
                                                }
                                            } else {
                                                // A rejected request keeps the amount as typed so it
                                                // can be corrected.
                                                errorMessage = response.message ?: "提现失败"
                                            }
                                        } catch (e: Exception) {
                                            errorMessage = "网络错误: ${e.message}"
                                        } finally {
                                            // Re-enables the button after any outcome, including a
                                            // failed refresh.
                                            isSubmitting = false
                                        }
                                    }
                                }
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(AppDimens.LargeButtonHeight),
                        enabled = !isSubmitting,
                        colors = primaryButtonColors()
                    ) {
                        Text("申请提现", fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    }
                }

                item {
                    Text("提现记录", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                }
                // Records are listed in the order the server returns them, with a placeholder text
                // when there are none.
                if (records.isEmpty()) {
                    item { Text("暂无提现记录", color = MineColors.TextSecondary, fontSize = 13.sp) }
                } else {
                    items(records) { record -> WithdrawalRecordCard(record) }
                }
            }
        }
    }

// 成功弹窗
    if (showSuccessDialog) {
        // Shown above the screen while the flag is set; the dismiss callback only clears the flag,
        // so the success text stays in the list.
        CommonDialog(
            "您的提现申请已提交，请耐心等待审核。\n审核通过后将打款至您的收款账户。",
            { showSuccessDialog = false }
        )
    }

}
