/*
 * Before each test, signs in as demo, launches MainActivity and keeps its activity for the image
 * picker. Each test then reaches tickets through the Mine tab and 联系客服. Form fields are found by
 * their hint texts. Results are checked both on screen and in user 1's tickets on the stub server.
 * Clock auto-advance is off from the start, so until drives the main looper and the compose clock
 * itself.
 */
package com.solleren.app.ui

import org.junit.Assert.assertEquals
import androidx.compose.ui.test.*
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import android.os.Looper
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import com.solleren.app.data.TicketSubmitRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.MainActivity
import com.solleren.app.answerPicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Tickets from the app's start: MainActivity, the Mine tab, then "联系客服" (route `tickets`). */
@RunWith(RobolectricTestRunner::class)
class TicketScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { System.setProperty("solleren.api.url", stub.StubServer.start()); stub.StubServer.reset() }
    }

    @get:Rule val rule = createEmptyComposeRule()
    private lateinit var activity: MainActivity
    private lateinit var scenario: ActivityScenario<MainActivity>
    @Before fun start() {
        signIn("demo", "demo123")
        // onActivity returns the scenario, so one line keeps both the scenario and the activity.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        rule.mainClock.autoAdvance = false
    }
    @After fun stop() = scenario.close()
    /**
     * User 1's tickets as the server holds them.
     */
    private fun myTickets() = runBlocking { RetrofitClient.apiService.getMyTickets(1).tickets }
    // The main screen animates forever, so the clock and the main looper are stepped by hand.
    private fun until(cond: () -> Boolean) {
        repeat(100) { if (cond()) return; shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeBy(100); Thread.sleep(50) }
        assertTrue(cond())
    }
    private fun until(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun openTickets() {
        until("我的")
        // onFirst because the text can match more than one node.
        rule.onAllNodesWithText("我的").onFirst().performClick()
        until("联系客服")
        rule.onAllNodesWithText("联系客服").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        until("我的工单")
    }

    private fun openSubmitThenList() {
        openTickets()
        // The content-described icon opens the form, and its title hint shows that the form has
        // loaded.
        rule.onNodeWithContentDescription("提交工单").performClick()
        until("请简要描述您的问题")
    }

    private fun fill(title: String, description: String) {
        rule.onNodeWithText("请简要描述您的问题").performTextInput(title)
        rule.onNodeWithText("请详细描述您遇到的问题，以便我们更好地为您解决").performTextInput(description)
        // Lets 200 ms pass so the typed values are composed before the submit button is checked or
        // clicked.
        rule.mainClock.advanceTimeBy(200)
    }

    private fun pickImage(bytes: ByteArray) {
        rule.onNodeWithText("选择图片").performSemanticsAction(SemanticsActions.OnClick)
        // answerPicker gets the activity, a file name and the bytes; the attachment count line
        // confirms the pick.
        answerPicker(activity, "shot.jpg", bytes)
        until("已添加 1 个图片附件")
    }

    /**
     * A getter, so the node is looked up fresh on each use; hasClickAction leaves out text-only
     * nodes with the same words.
     */
    private val submit get() = rule.onNode(hasText("提交工单") and hasClickAction())

    @Test fun submittedTicketShowsInList() {
        openSubmitThenList()
        fill("无法播放", "点开就黑屏")
        submit.performSemanticsAction(SemanticsActions.OnClick)
        until("我的工单")
        until("无法播放")
    }

    @Test fun imageUploadReachesServer() {
        openSubmitThenList()
        fill("截图工单", "见附件")
        pickImage(byteArrayOf(1, 2, 3))
        submit.performSemanticsAction(SemanticsActions.OnClick)
        until("我的工单")
        // Exactly one image, the three-byte pick, must be stored on the ticket.
        assertEquals(1, myTickets().first { it.title == "截图工单" }.images.size)
    }

    @Test fun failedUploadShowsErrorDialog() {
        openSubmitThenList()
        fill("上传失败", "空图片")
        // A zero-byte image is picked, and submitting must then show the upload error dialog.
        pickImage(ByteArray(0))
        submit.performSemanticsAction(SemanticsActions.OnClick)
        until("图片上传失败")
    }

    @Test fun emptyTitleOrDescriptionIsNotSent() {
        openSubmitThenList()
        rule.onNodeWithText("请简要描述您的问题").performTextInput("只有标题")
        rule.mainClock.advanceTimeBy(200)
        // With only a title the button stays disabled; the next steps swap to only a description.
        submit.assertIsNotEnabled()
        rule.onNodeWithText("只有标题").performTextClearance()
        rule.onNodeWithText("请详细描述您遇到的问题，以便我们更好地为您解决").performTextInput("只有描述")
        rule.mainClock.advanceTimeBy(200)
        submit.assertIsNotEnabled()
        assertFalse(myTickets().any { it.description == "只有描述" })
    }

    @Test fun replyShowsInDetail() {
        // The ticket is created through the API first, so it is already listed when the screen
        // opens. Its ticketNo is kept for the detail lookup.
        val no = runBlocking { RetrofitClient.apiService.submitTicket(TicketSubmitRequest(1, "other", "回复测试", "描述")).ticket!!.ticketNo }
        openTickets()
        until("回复测试")
        rule.onNodeWithText("回复测试").performClick()
        until("描述")
        rule.onNode(hasSetTextAction()).performTextInput("还是不行")
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithContentDescription("发送").performClick()
        // replies may be null, so the check needs == true.
        until { runBlocking { RetrofitClient.apiService.getTicketDetail(no, 1).replies }?.any { it.content == "还是不行" } == true }
        // hasText also matches editable text, so a count of one means the input was cleared and
        // the reply shows once.
        until { rule.onAllNodesWithText("还是不行").fetchSemanticsNodes().size == 1 }
    }
}
