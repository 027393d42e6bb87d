/*
 * Renders a form for filing a support ticket, with a type picker, a one-line title, a multi-line
 * description and one optional image, and passes those values to TicketViewModel. The form fields
 * live in remembered Compose state. The loading, uploading and error flags are collected from the
 * view model's flows, and the signed-in user comes from AuthViewModel. On submit the screen calls
 * createTicketWithImage when an image is chosen and submitTicket otherwise, and each call gets a
 * callback that forwards the new ticket id to onSuccess. A view-model error opens a one-button
 * dialog, and closing that dialog calls clearError. Small top-level helpers read or assign the
 * value of State holders of the form's value types.
 */
package com.solleren.app.ui.ticket

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.solleren.app.data.User
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.common.ConfirmDialog

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketSubmitScreen(
    authViewModel: AuthViewModel,
    onBack: () -> Unit,
    onSuccess: (String) -> Unit
) {
    // viewModel() ties the TicketViewModel to the nearest ViewModelStoreOwner, so it outlives
    // recomposition and configuration changes. The form fields below use plain remember, so they
    // do not survive a configuration change.
    val viewModel: TicketViewModel = viewModel()
    // With initial = null the screen can draw before currentUser emits. Until then user is null,
    // and a tap on submit reaches neither submit call.
    val user by authViewModel.currentUser.collectAsState(initial = null)
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val isUploading by viewModel.isUploading.collectAsState()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Holds the key of a pair in types, not the shown label. It starts as "account", so the picker
    // opens on a real entry, and the fallback text in the field shows only for a key missing from
    // types.
    var selectedType by remember { mutableStateOf("account") }
    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    var expanded by remember { mutableStateOf(false) }
    // Null means no attachment. The picker callback also writes null when the user backs out
    // without choosing, so cancelling clears an earlier choice.
    var selectedImageUri by remember { mutableStateOf<Uri?>(null) }
    // The view model's error is copied here so the dialog keeps its text while it is open, even if
    // errorMessage changes underneath.
    var showErrorDialog by remember { mutableStateOf(false) }
    var errorDialogMessage by remember { mutableStateOf("") }
    
    // GetContent opens the system content picker. When launched with a MIME filter, it returns one
    // content Uri or null.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent(),
        onResult = { uri ->
            selectedImageUri = uri
        }
    )

    // Each pair maps the key sent to the view model to the label shown to the user, and the list
    // order is the menu order. The list is rebuilt on every recomposition.
    val types = listOf(
        "account" to "账号相关",
        "download" to "下载问题",
        "play" to "播放问题",
        "promote" to "推广问题",
        "recharge" to "充值问题",
        "other" to "其他问题"
    )
    // The effect restarts only when errorMessage changes value, so the same text arriving twice in
    // a row does not reopen the dialog. A null message leaves the dialog flags untouched.
    LaunchedEffect(errorMessage) {
        errorMessage?.let { message ->
            errorDialogMessage = message
            showErrorDialog = true
        }
    }

    // The back button hides the soft keyboard before calling onBack, so the keyboard does not stay
    // up during navigation.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("提交工单", color = Color(0xFFdce7ee)) },
                navigationIcon = {
                    IconButton(onClick = { keyboardController?.hide(); onBack() }) {
                        // The auto-mirrored arrow flips horizontally in right-to-left layouts.
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回", tint = Color(0xFFdce7ee))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF0e0e0e)
                )
            )
        },
        containerColor = Color(0xFF0e0e0e)
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Confirm and dismiss both close the dialog and call clearError, so the error is
            // cleared however the user closes it.
            if (showErrorDialog) {
                ConfirmDialog(
                    message = errorDialogMessage,
                    confirmText = "确定",
                    showCancel = false,
                    onConfirm = {
                        showErrorDialog = false
                        viewModel.clearError()
                    },
                    onDismiss = {
                        showErrorDialog = false
                        viewModel.clearError()
                    }
                )
            }
            Text(
                text = "问题类型",
                color = Color(0xFFb0b0b0),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // The box flips expanded through onExpandedChange when the anchor is tapped. The menu
            // closes it on dismissal or after a pick.
            ExposedDropdownMenuBox(
                expanded = expanded,
                onExpandedChange = { expanded = it }
            ) {
                // With readOnly and a no-op onValueChange, the field only displays a label. The
                // label is found by looking up selectedType in types, so "play" shows the label
                // paired with "play".
                OutlinedTextField(
                    value = types.find { it.first == selectedType }?.second ?: "请选择",
                    onValueChange = {},
                    readOnly = true,
                    trailingIcon = {
                        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded)
                    },
                    colors = ExposedDropdownMenuDefaults.outlinedTextFieldColors(
                        focusedContainerColor = Color(0xFF3f5b57),
                        unfocusedContainerColor = Color(0xFF3f5b57),
                        focusedTextColor = Color(0xFFdce7ee),
                        unfocusedTextColor = Color(0xFFdce7ee),
                        focusedBorderColor = Color(0xFF54eecb),
                        unfocusedBorderColor = Color(0xFF62c49a)
                    ),
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth()
                )

                // ExposedDropdownMenu resolves as a member of the ExposedDropdownMenuBox scope, so
                // it needs no import of its own.
                ExposedDropdownMenu(
                    expanded = expanded,
                    onDismissRequest = { expanded = false },
                    modifier = Modifier.background(Color(0xFF3f5b57))
                ) {
                    // Each pair is split into key and label. The entry whose key equals
                    // selectedType is drawn in the accent colour.
                    types.forEach { (value, label) ->
                        DropdownMenuItem(
                            text = { Text(label, color = if (selectedType == value) Color(0xFF54eecb) else Color(0xFFdce7ee)) },
                            onClick = {
                                selectedType = value
                                expanded = false
                            }
                        )
                    }
                }
            }

            Text(
                text = "问题标题",
                color = Color(0xFFb0b0b0),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // This is single-line. A blank title, including one of spaces only, keeps the submit
            // button disabled.
            OutlinedTextField(
                value = title,
                onValueChange = { title = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("请简要描述您的问题", color = Color(0xFF62c49a)) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFFf5f5f5),
                    unfocusedTextColor = Color(0xFFf5f5f5),
                    focusedBorderColor = Color(0xFF2196f3),
                    unfocusedBorderColor = Color(0xFF3a3a3a)
                )
            )

            Text(
                text = "问题描述",
                color = Color(0xFFb0b0b0),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // The height is fixed at 150dp with at most 8 visible lines. Longer text scrolls
            // inside the field and does not grow the column.
            OutlinedTextField(
                value = description,
                onValueChange = { description = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(150.dp),
                placeholder = { Text("请详细描述您遇到的问题，以便我们更好地为您解决", color = Color(0xFF62c49a)) },
                singleLine = false,
                maxLines = 8,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color(0xFFf5f5f5),
                    unfocusedTextColor = Color(0xFFf5f5f5),
                    focusedBorderColor = Color(0xFF2196f3),
                    unfocusedBorderColor = Color(0xFF3a3a3a)
                )
            )

            Text(
                text = "上传图片（可选）",
                color = Color(0xFFb0b0b0),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )

            // Only one image is kept at a time. Picking again replaces it, and the remove button
            // sets it back to null.
            if (selectedImageUri != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = "已添加 1 个图片附件",
                        color = Color(0xFFf5f5f5),
                        fontSize = 13.sp
                    )
                    TextButton(
                        onClick = { selectedImageUri = null },
                        content = { Text("移除") }
                    )
                }
            } else {
                Text(
                    text = "当前未添加附件",
                    color = Color(0xFF808080),
                    fontSize = 13.sp
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                OutlinedButton(
                    onClick = { launcher.launch("image/*") },
                    modifier = Modifier.height(50.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        contentColor = Color(0xFFf5f5f5)
                    ),
                    content = { Text("选择图片", softWrap = false) }
                )

                // The button is enabled only when neither flag is busy and both title and
                // description are non-blank. For example, title "a" with description "  " leaves
                // it disabled, and a second tap cannot start another call while one is loading or
                // uploading.
                Button(
                    onClick = {
                        user?.id?.let { userId ->
                            if (selectedImageUri != null) {
                                // The single chosen Uri is wrapped in a one-element list. The !!
                                // runs only after the null check in the same synchronous click
                                // handler.
                                viewModel.createTicketWithImage(
                                    context = null,
                                    userId = userId,
                                    type = selectedType,
                                    title = title,
                                    description = description,
                                    imageUris = listOf(selectedImageUri!!)
                                ) { id -> onSuccess(id) }
                            } else {
                                // Without an image, the same type, title and description go to
                                // submitTicket. Both branches forward the returned id to
                                // onSuccess.
                                viewModel.submitTicket(
                                    userId = userId,
                                    type = selectedType,
                                    title = title,
                                    description = description
                                ) { id -> onSuccess(id) }
                            }
                        } ?: run {
                            // With no user or no user id, nothing is submitted and only clearError
                            // is called.
                            viewModel.clearError()
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(50.dp),
                    enabled = !isLoading && !isUploading && title.isNotBlank() && description.isNotBlank(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF2196f3),
                        disabledContainerColor = Color(0xFF3a3a3a)
                    ),
                    content = {
                        if (isLoading || isUploading) {
                            // The spinner replaces the label while either flag is true, which
                            // matches the disabled state above.
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = Color(0xFF62c49a),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text("提交工单")
                        }
                    }
                )
            }
        }
    }

}

// Read and write the submit form's state.
internal fun readTitle(state: State<String>) = state.value
/**
 * Each helper only reads or assigns .value. A read inside composition subscribes the caller to
 * later changes of that state.
 */
internal fun readDescription(state: State<String>) = state.value
/**
 * Assigning a new value invalidates every composition that read this state, so they recompose.
 */
internal fun writeDescription(state: MutableState<String>, value: String) { state.value = value }
internal fun readSelectedType(state: State<String>) = state.value
/**
 * Returns null while no user is signed in or before the first emission, as the screen itself
 * treats it.
 */
internal fun readUser(state: State<User?>) = state.value
internal fun readIsLoading(state: State<Boolean>) = state.value
internal fun readIsUploading(state: State<Boolean>) = state.value
/**
 * Null means no image is attached, the same meaning the screen gives its own image field.
 */
internal fun readSelectedImageUri(state: State<Uri?>) = state.value
internal fun writeSelectedImageUri(state: MutableState<Uri?>, value: Uri?) { state.value = value }
/**
 * Setting this to true or false only flips the holder. The dialog text is held in separate state.
 */
internal fun setShowErrorDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
