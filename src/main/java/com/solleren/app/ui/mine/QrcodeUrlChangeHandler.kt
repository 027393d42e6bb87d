/*
 * Text-change callback that copies each typed URL into the displayed QR code state.
 */
package com.solleren.app.ui.mine

import androidx.compose.runtime.MutableState

class QrcodeUrlChangeHandler(
    private val qrcodeUrl: MutableState<String>
) : (String) -> Unit {
    override fun invoke(url: String) {
        qrcodeUrl.value = url
    }
}
