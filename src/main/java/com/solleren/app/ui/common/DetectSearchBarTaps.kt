/*
 * Pointer-input handler that hides the soft keyboard whenever the search bar area is tapped.
 */
package com.solleren.app.ui.common

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.SoftwareKeyboardController

/** 检测搜索栏点击：点击时隐藏键盘。 */
internal suspend fun PointerInputScope.detectSearchBarTaps(keyboardController: SoftwareKeyboardController?) {
    // If keyboardController is null, taps are detected but do nothing.
    detectTapGestures(
        onPress = { },
        onTap = { keyboardController?.hide() }
    )
}
