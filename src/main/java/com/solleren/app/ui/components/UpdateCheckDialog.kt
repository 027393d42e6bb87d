/*
 * Shows an update prompt for an AppVersionInfo inside a Compose dialog. UpdateCheckDialog
 * remembers the download state (flag, percent, speed text) and a coroutine scope, then hands them
 * to UpdateCheckDialogContent. That composable uses the flag to choose between the buttons and a
 * progress view. The action objects built there receive the same state holders, so their writes
 * recompose the dialog. With forceUpdate set, no control here calls onDismiss.
 */
package com.solleren.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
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
    val scope = rememberCoroutineScope()
    // remember keeps these values across recompositions; they start over at false, 0 and empty
    // text if the dialog leaves composition.
    val downloading = remember { mutableStateOf(false) }
    val downloadProgress = remember { mutableIntStateOf(0) }
    val downloadSpeed = remember { mutableStateOf("") }

    // Forced updates and running downloads cannot be dismissed
    val dismissable = !info.forceUpdate && !downloading.value
    // A back press or outside tap reaches onDismissRequest. It is ignored unless dismissable is
    // true, which is recomputed on every recomposition as downloading changes.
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

/**
 * Version, release notes and the update buttons; while downloading, the progress bar with speed
 * and a cancel button. A forced update offers no "later" button and keeps the dialog open.
 */
@Composable
private fun UpdateCheckDialogContent(
    info: AppVersionInfo,
    downloading: MutableState<Boolean>,
    downloadProgress: MutableIntState,
    downloadSpeed: MutableState<String>,
    context: Context,
    scope: CoroutineScope,
    onDismiss: () -> Unit
) {
    Column(modifier = Modifier.padding(20.dp)) {
        Text(text = "发现新版本 v${info.versionName}", fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(12.dp))
        Text(text = info.updateContent, fontSize = 14.sp)
        Spacer(modifier = Modifier.height(16.dp))
        // The flag picks the view: true shows progress, false shows the buttons.
        // CancelDownloadAction sets it back to false, which returns the dialog to its buttons.
        if (downloading.value) {
            LinearProgressIndicator(
                progress = { downloadProgress.intValue / 100f },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(8.dp))
            // Renders, for example, "42%" followed by the speed text; that text stays empty until
            // a progress update writes it.
            Text(text = "${downloadProgress.intValue}%  ${downloadSpeed.value}", fontSize = 12.sp)
            if (!info.forceUpdate) {
                // Cancel only clears the flag through the scope. It is hidden for forced updates,
                // so a forced download offers no way back to the buttons.
                TextButton(onClick = CancelDownloadAction(scope, downloading)) { Text("取消") }
            }
        } else {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                if (!info.forceUpdate) {
                    TextButton(onClick = onDismiss) { Text("稍后") }
                    // This non-forced variant also receives onDismiss, which the forced branch's
                    // StartDownloadAction is not given.
                    Button(
                        onClick = StartDownloadWithDismissAction(
                            context, info, downloading, scope, downloadProgress, downloadSpeed, onDismiss
                        )
                    ) { Text("立即更新") }
                } else {
                    // A forced update shows only this button, built from the same state holders
                    // but without onDismiss.
                    Button(
                        onClick = StartDownloadAction(context, info, downloading, scope, downloadProgress, downloadSpeed)
                    ) { Text("立即更新") }
                }
            }
        }
    }
}
