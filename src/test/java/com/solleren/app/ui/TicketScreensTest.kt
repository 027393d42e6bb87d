package com.solleren.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import java.io.File
import org.junit.Assert.assertEquals
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.solleren.app.data.TicketSubmitRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.ticket.TicketDetailScreen
import com.solleren.app.ui.ticket.TicketListScreen
import com.solleren.app.ui.ticket.TicketSubmitScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tickets through the screens (MainActivity's `tickets` route is not in the build yet). */
@RunWith(RobolectricTestRunner::class)
class TicketScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { System.setProperty("solleren.api.url", stub.StubServer.start()); stub.StubServer.reset() }
    }

    @get:Rule(order = 0) val hostActivity = hostActivityRule()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()
    private fun auth() = AuthViewModel(rule.activity.application)
    private fun myTickets() = runBlocking { RetrofitClient.apiService.getMyTickets(1).tickets }

    private fun openSubmitThenList() {
        val vm = auth()
        rule.setContent {
            var done by remember { mutableStateOf(false) }
            if (!done) TicketSubmitScreen(vm, {}, { done = true }) else TicketListScreen(vm, {}, {}, {})
        }
    }

    private fun fill(title: String, description: String) {
        rule.onNodeWithText("请简要描述您的问题").performTextInput(title)
        rule.onNodeWithText("请详细描述您遇到的问题，以便我们更好地为您解决").performTextInput(description)
    }

    private fun pickImage(bytes: ByteArray) {
        val file = File(rule.activity.cacheDir, "shot.jpg").apply { writeBytes(bytes) }
        rule.onNodeWithText("选择图片").performScrollTo().performClick()
        // The picker's answer, handed to the screen's launcher as the system would.
        val registry = rule.activity.activityResultRegistry
        val codes = androidx.activity.result.ActivityResultRegistry::class.java.declaredFields
            .first { it.name.contains("rcToKey", true) }.apply { isAccessible = true }.get(registry) as Map<*, *>
        rule.runOnUiThread { codes.keys.forEach { registry.dispatchResult(it as Int, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) } }
        rule.onNodeWithText("已添加 1 个图片附件").assertExists()
    }

    private val submit get() = rule.onNode(hasText("提交工单") and hasClickAction())

    @Test fun submittedTicketShowsInList() {
        signIn("demo", "demo123")
        openSubmitThenList()
        fill("无法播放", "点开就黑屏")
        submit.performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("我的工单").fetchSemanticsNodes().isNotEmpty() }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("无法播放").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun imageUploadReachesServer() {
        signIn("demo", "demo123")
        openSubmitThenList()
        fill("截图工单", "见附件")
        pickImage(byteArrayOf(1, 2, 3))
        submit.performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("我的工单").fetchSemanticsNodes().isNotEmpty() }
        assertEquals(1, myTickets().first { it.title == "截图工单" }.images.size)
    }

    @Test fun failedUploadShowsErrorDialog() {
        signIn("demo", "demo123")
        openSubmitThenList()
        fill("上传失败", "空图片")
        pickImage(ByteArray(0))
        submit.performScrollTo().performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("图片上传失败").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun emptyTitleOrDescriptionIsNotSent() {
        signIn("demo", "demo123")
        openSubmitThenList()
        rule.onNodeWithText("请简要描述您的问题").performTextInput("只有标题")
        submit.assertIsNotEnabled()
        rule.onNodeWithText("只有标题").performTextClearance()
        rule.onNodeWithText("请详细描述您遇到的问题，以便我们更好地为您解决").performTextInput("只有描述")
        submit.assertIsNotEnabled()
        assertFalse(myTickets().any { it.description == "只有描述" })
    }

    @Test fun replyShowsInDetail() {
        signIn("demo", "demo123")
        val no = runBlocking { RetrofitClient.apiService.submitTicket(TicketSubmitRequest(1, "other", "回复测试", "描述")).ticket!!.ticketNo }
        val vm = auth()
        rule.setContent { TicketDetailScreen(no, vm) {} }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("描述").fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasSetTextAction()).performTextInput("还是不行")
        rule.onNodeWithContentDescription("发送").performClick()
        rule.waitUntil(10_000) { runBlocking { RetrofitClient.apiService.getTicketDetail(no, 1).replies }?.any { it.content == "还是不行" } == true }
        rule.waitUntil(10_000) { rule.onAllNodesWithText("还是不行").fetchSemanticsNodes().size == 1 }
    }
}
