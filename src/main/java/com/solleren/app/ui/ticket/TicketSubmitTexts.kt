/*
 * Supplies fixed Chinese composable slots for the ticket submission form: a title, hints for the
 * type, summary and description fields, and content for the attachment-removal and image-picking
 * controls.
 */
package com.solleren.app.ui.ticket

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

object TicketSubmitTexts {
    internal val Title: @Composable () -> Unit = {
            Text("提交工单", color = Color(0xFFF5F5F5))
        }

    /**
     * All hints share one mid gray, dimmer than the near-white title.
     */
    internal val TypePlaceholder: @Composable () -> Unit = {
                Text("选择类型", color = Color(0xFF808080))
            }

    internal val SummaryPlaceholder: @Composable () -> Unit = {
                Text("请简要描述你的问题", color = Color(0xFF808080))
            }

    internal val DescriptionPlaceholder: @Composable () -> Unit = {
                    Text(
                        "请详细描述你遇到的问题，方便客服快速定位",
                        color = Color(0xFF808080),
                    )
                }

    /**
     * The RowScope receiver lets it fill a content slot laid out in a Row, such as a Material 3
     * Button's content; the light red marks a removal.
     */
    internal val RemoveAttachmentLabel: @Composable RowScope.() -> Unit = {
                    Text("移除附件", fontSize = 13.sp, color = Color(0xFFFCA5A5))
                }

    /**
     * It shows no text, so the content description names the image-picking action for
     * accessibility.
     */
    internal val PickImageIcon: @Composable RowScope.() -> Unit = {
                    Icon(Icons.Filled.Add, contentDescription = "选择图片")
                }
}
