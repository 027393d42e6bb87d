/*
 * Opens CommunityDetailActivity and PostCommunityActivity through ActivityScenario with a postId
 * extra, after signIn has set the login state. Every scenario is recorded and closed after the
 * test. Besides checking visible text, tests confirm each result on the stub server through
 * RetrofitClient.apiService: user 1's balance, a post's likes or comments, and user 1's own posts.
 */
package com.solleren.app.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.*
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthActivity
import com.solleren.app.ui.community.CommunityDetailActivity
import com.solleren.app.ui.community.PostCommunityActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Post detail and publishing, started as the app starts them (an intent with the extra postId). */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { System.setProperty("solleren.api.url", stub.StubServer.start()); stub.StubServer.reset() }
    }

    /**
     * An empty rule, since each test launches its own activities through open.
     */
    @get:Rule val rule = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val api get() = RetrofitClient.apiService
    private val scenarios = mutableListOf<ActivityScenario<*>>()
    @After fun closeAll() = scenarios.forEach { it.close() }
    /**
     * Each scenario goes into scenarios so closeAll can close it, and the clock switches to manual
     * as soon as one opens.
     */
    private fun <A : Activity> open(cls: Class<A>, postId: Int): ActivityScenario<A> =
        ActivityScenario.launch<A>(Intent(ApplicationProvider.getApplicationContext<Application>(), cls).putExtra("postId", postId))
            .also { scenarios += it; rule.mainClock.autoAdvance = false }
    // Effects run on the main looper as in the app; spinners animate forever, so the clock is stepped by hand.
    private fun until(cond: () -> Boolean) {
        rule.mainClock.autoAdvance = false
        // Each round idles the main looper first, so posted work runs before the clock moves 100
        // ms; after 100 rounds a final assert decides.
        repeat(100) { if (cond()) return; shadowOf(Looper.getMainLooper()).idle(); rule.mainClock.advanceTimeBy(100); Thread.sleep(50) }
        assertTrue(cond())
    }
    private fun until(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * user!! throws if the profile response has no user.
     */
    private fun balance(id: Int) = runBlocking { api.getProfile(id).user!!.balance }
    private fun comments(postId: Int) = runBlocking { api.getComments(postId).comments }

    @Test fun likeAndCommentShowUp() {
        signIn("demo", "demo123")
        open(CommunityDetailActivity::class.java, 501)
        until("新人报到")
        // Likes are read from the server first, so the expected count does not depend on the
        // stub's data.
        val likes = runBlocking { api.getCommunityPostDetail(501).post!!.likes }
        rule.onNodeWithContentDescription("点赞").performClick()
        until { runBlocking { api.getCommunityPostDetail(501).post!!.likes } == likes + 1 }
        // The UI shows the count after a space, so with 3 likes before the tap the test waits for
        // the exact text " 4".
        until(" ${likes + 1}")
        rule.onNode(hasSetTextAction()).performTextInput("欢迎欢迎")
        // Lets 200 ms of frames pass so the typed text is composed before the button is clicked.
        rule.mainClock.advanceTimeBy(200)
        rule.onNodeWithText("发表评论").performSemanticsAction(SemanticsActions.OnClick)
        until { comments(501).any { it.content == "欢迎欢迎" } }
        until("欢迎欢迎")
    }

    @Test fun emptyCommentIsNotSent() {
        signIn("demo", "demo123")
        open(CommunityDetailActivity::class.java, 503)
        until("发表评论")
        val before = comments(503).size
        rule.onNodeWithText("发表评论").performSemanticsAction(SemanticsActions.OnClick)
        // The toast is read right after the click, with no waiting.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast())
        assertEquals(before, comments(503).size)
    }

    @Test fun buyingTakesCoinsAndOpensContent() {
        signIn("demo", "demo123")
        // User 1's balance before buying; the purchase must take exactly 5 from it.
        val before = balance(1)
        open(CommunityDetailActivity::class.java, 502)
        until("立即解锁")
        rule.onNodeWithText("立即解锁").performClick()
        until("https://pan.example/s/post502")
        // A 0.001 margin because the balance is compared as a floating-point number.
        assertEquals(before - 5, balance(1), 0.001)
    }

    @Test fun loggedOutBuyAsksForLogin() {
        // Null signs out without logging in.
        signIn(null)
        val scenario = open(CommunityDetailActivity::class.java, 502)
        until("立即解锁")
        rule.onNodeWithText("立即解锁").performClick()
        until { ShadowToast.getTextOfLatestToast() == "请先登录" }
        scenario.onActivity { assertEquals(AuthActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className) }
    }

    @Test fun shortBalanceIsRefused() {
        signIn("friend", "friend123")
        open(CommunityDetailActivity::class.java, 502)
        until("立即解锁")
        rule.onNodeWithText("立即解锁").performClick()
        until("金币余额不足，请先充值")
        // The server must still report no permission after the refused purchase.
        assertFalse(runBlocking { api.getCommunityPostDetail(502).post!!.hasPermission })
    }

    @Test fun publishThenEditChangesThePost() {
        signIn("demo", "demo123")
        // postId 0 opens the form empty, for a new post.
        val publishing = open(PostCommunityActivity::class.java, 0)
        until("请选择分类")
        rule.onNodeWithText("请选择分类").performSemanticsAction(SemanticsActions.OnClick)
        until("交流")
        rule.onNodeWithText("交流").performClick()
        rule.onNodeWithText("标题").performTextInput("我的新帖")
        rule.onNodeWithText("内容").performTextInput("第一版")
        rule.mainClock.advanceTimeBy(200)
        // hasClickAction picks the button among nodes showing 发布帖子.
        rule.onNode(hasText("发布帖子") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        until { runBlocking { api.getMyCommunityPosts(1).items }.any { it.title == "我的新帖" } }
        // The editor is opened with the new post's id, found by its title in user 1's posts.
        val id = runBlocking { api.getMyCommunityPosts(1).items }.first { it.title == "我的新帖" }.id
        // The publishing screen is closed before the same activity is opened again to edit.
        publishing.close()

        open(PostCommunityActivity::class.java, id)
        until("第一版")
        rule.onNodeWithText("第一版").performTextReplacement("第二版")
        rule.mainClock.advanceTimeBy(200)
        rule.onNode(hasText("发布帖子") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // The edit is confirmed from the server's edit detail for user 1.
        until { runBlocking { api.getMyCommunityPostEditDetail(1, id).post!!.content } == "第二版" }
    }
}
