package com.solleren.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.sp

internal class CoverButtonLabel(private val cover: MutableState<String>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(scope: RowScope, composer: Composer, `$changed`: Int) {
            // Skips only when nothing this label reads has changed and the composer allows
            // skipping. Otherwise the label is drawn again.
            if ((`$changed` and 81) == 16 && composer.skipping) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        679302706,
                        `$changed`,
                        -1,
                        "com.solleren.app.ui.community.PostCommunityScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PostCommunityActivity.kt:578)",
                    )
                }
                // Shows "upload" while no cover is set and "change" once one exists, so clearing
                // the cover restores "upload".
                Text(text = if (getCover(cover).isEmpty()) "上传" else "更换", fontSize = 14.sp)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
}
