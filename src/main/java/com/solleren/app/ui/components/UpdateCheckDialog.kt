package com.solleren.app.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.solleren.app.data.api.AppVersionInfo

@Composable
fun UpdateCheckDialog(
    info: AppVersionInfo,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // Work launched in this scope is cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // State lives here rather than in the content, so dismissable can read downloading.
    val downloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableIntStateOf(0) }
    val downloadSpeed = remember { mutableStateOf("") }

    // Forced updates and running downloads cannot be dismissed
    val dismissable = !info.forceUpdate && !downloading.value
    // Back presses and outside taps are ignored while dismissable is false; it is re-read on each
    // recomposition as downloading changes.
    Dialog(onDismissRequest = { if (dismissable) onDismiss() }) {
        Surface(
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            UpdateCheckDialogContent(
                info = info,
                downloading = downloading,
                downloadProgress = downloadProgress,
                downloadSpeed = downloadSpeed,
                context = context,
                scope = scope,
                onDismiss = onDismiss
            )
        }
    }
}
