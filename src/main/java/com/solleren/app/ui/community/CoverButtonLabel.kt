/*
 * Composable label for the cover button, showing the upload text while the cover string is empty
 * and the replace text once one exists.
 */
package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

internal class CoverButtonLabel(private val cover: MutableState<String>) {
    @Composable
    operator fun invoke(scope: RowScope) {
                Text(text = if (getCover(cover).isEmpty()) "上传" else "更换", fontSize = 14.sp)
        }
}
