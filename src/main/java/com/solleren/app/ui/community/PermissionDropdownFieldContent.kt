package com.solleren.app.ui.community

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Permission picker body: a read-only field anchored to the menu, plus the options menu. The icon,
 * the options and the dismiss handler all share one expansion state.
 */
internal class PermissionDropdownFieldContent(
    private val currentPermissionLabel: String,
    private val permissionMenuExpanded: MutableState<Boolean>,
    private val permissionOptions: List<Pair<String, String>>,
    private val permission: MutableState<String>,
) : Function3<ExposedDropdownMenuBoxScope, Composer, Int, Unit> {
    override fun invoke(scope: ExposedDropdownMenuBoxScope, composer: Composer, `$changed`: Int) {
            // Trace start and end are both gated on the same check, so they always pair up.
            if (isTraceInProgress()) {
                traceEventStart(
                    -282060538,
                    `$changed`,
                    -1,
                    "com.solleren.app.ui.community.PostCommunityScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (PostCommunityActivity.kt:421)",
                )
            }

            // Read-only, so the label changes only when an option is picked. menuAnchor ties the
            // menu's position to this field.
            OutlinedTextField(
                value = currentPermissionLabel,
                onValueChange = PermissionFieldChangeHandler,
                modifier = with(scope) { Modifier.menuAnchor() }.width(160.dp).height(48.dp).clip(RoundedCornerShape(8.dp)),
                readOnly = true,
                textStyle = TextStyle(color = Color.White, fontSize = 20.sp),
                trailingIcon = composableLambda(composer, 1200565373, true, PermissionMenuIcon(permissionMenuExpanded)),
                shape = RoundedCornerShape(8.dp),
                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedContainerColor = Color(0xFF1E1E2E), unfocusedContainerColor = Color(0xFF1E1E2E), focusedBorderColor = Color(0xFFFF4B8C), unfocusedBorderColor = Color(0xFF4A5568)),
            )
            val expanded = isPermissionMenuExpanded(permissionMenuExpanded)
            // Keeps one dismiss handler across recompositions. It is rebuilt only when the
            // expansion state object itself changes.
            composer.startReplaceableGroup(265295860)
            val changed = composer.changed(permissionMenuExpanded)
            var dismissHandler = composer.rememberedValue()
            if (changed || dismissHandler == Composer.Empty) {
                dismissHandler = PermissionMenuDismissHandler(permissionMenuExpanded)
                composer.updateRememberedValue(dismissHandler)
            }
            composer.endReplaceableGroup()
            // The cast is needed because rememberedValue returns an untyped value.
            scope.ExposedDropdownMenu(expanded = expanded, onDismissRequest = dismissHandler as () -> Unit, content = composableLambda(composer, -1991251592, true, PermissionOptionsContent(permissionOptions, permission, permissionMenuExpanded)))
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
}
