/*
 * Help detail result: success flag, optional help item, optional message.
 */
package com.solleren.app.data

data class HelpDetailResponse(
    val success: Boolean,
    val item: HelpItem? = null,
    val message: String? = null
)
