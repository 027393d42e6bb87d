/*
 * Runs browse, download, unlock and playback flows through MainActivity and the detail activities
 * against the stub server. The stub's URL goes into a system property before any client is built.
 * Two ordered rules prepare each test: net, at order 0, marks the device online, skips the
 * announcement and signs out, all before the compose rule at order 1 launches MainActivity. Tests
 * sign in through the API and then drive the UI by visible text. until steps the compose clock by
 * hand because the screens never go idle.
 */
package com.solleren.app.ui

import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.exoplayer2.ui.PlayerView
import com.solleren.app.MainActivity
import com.solleren.app.data.LoginRequest
import com.solleren.app.data.api.VideoPlayService
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.download.DownloadDetailActivity
import com.solleren.app.ui.play.PlayActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Browse, download detail and play jobs from the app's start, against the stub server. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowsePlayTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { System.setProperty("solleren.api.url", stub.StubServer.start()); stub.StubServer.reset() }
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    // Online before MainActivity starts; the announcement dialog stays away.
    @get:Rule(order = 0) val net = object : ExternalResource() {
        override fun before() {
            RetrofitClient.init(app)
            // An INTERNET capability on the active network makes the emulated device report itself
            // online.
            val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
            val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            MainActivity.hasShownAnnouncement = true
            // Clearing the stored user and the bearer token makes every test start signed out.
            runBlocking { UserRepository(app).clearUser() }
            RetrofitClient.updateBearerToken(null)
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule(MainActivity::class.java, kotlinx.coroutines.Dispatchers.Main)

    // The skeletons animate forever, so the clock is stepped by hand instead of waiting for idle.
    private fun until(cond: () -> Boolean) {
        rule.mainClock.autoAdvance = false
        // There are up to 100 rounds, each advancing the clock 100 ms and sleeping 50 ms, which is
        // about 10 s of frames. The last assertTrue fails the test if cond never held.
        repeat(100) { if (cond()) return; rule.mainClock.advanceTimeBy(100); Thread.sleep(50) }
        assertTrue(cond())
    }
    /**
     * Text matching is exact, so has("批量1") does not count a node showing 批量11.
     */
    private fun has(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun wait(text: String) = until { has(text) }
    private fun gone(text: String) = until { !has(text) }
    // The search field holding the same text is no tap target.
    private fun click(text: String) {
        val m = hasText(text) and !hasSetTextAction()
        until { rule.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // Fires the first match's OnClick action directly instead of a touch gesture.
        rule.onAllNodes(m)[0].performSemanticsAction(androidx.compose.ui.semantics.SemanticsActions.OnClick)
    }
    private fun search(text: String) {
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // onNode needs exactly one text field on screen and throws otherwise.
        rule.onNode(hasSetTextAction()).performTextReplacement(text)
        rule.onNodeWithContentDescription("搜索").performClick()
    }

    private fun login(name: String, pw: String) = runBlocking {
        val r = RetrofitClient.apiService.login(LoginRequest(name, pw, null))
        // r.user!! throws when the login response carries no user.
        UserRepository(app).apply { saveUser(r.user!!); saveToken(r.token) }
        RetrofitClient.updateBearerToken(r.token)
        // Let MainScreen's isLoggedIn state catch up before any tab is tapped.
        repeat(10) { rule.mainClock.advanceTimeBy(100); shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(50) }
    }
    /**
     * Launches a separate activity with one Int extra; the scenario is returned and is not closed
     * here.
     */
    private fun open(cls: Class<*>, key: String, id: Int) =
        ActivityScenario.launch<android.app.Activity>(Intent(app, cls).putExtra(key, id))

    /** Opens a VIP video by searching its title and tapping its card. */
    private fun play(title: String) {
        // After the search, the search field holds the same title, and click skips that field so
        // the tap lands on the card.
        search(title); click(title)
    }

    @Test fun vipKeywordNarrows() {
        search("旧日"); wait("旧日时光")
        search("城市"); wait("城市夜行"); gone("旧日时光")
    }

    @Test fun svipTabLists() {
        login("svipuser", "svip123")
        click("暗网"); wait("深海纪实")
    }

    @Test fun downloadCategoryNarrows() {
        login("demo", "demo123")
        click("下载"); wait("风景图集"); wait("经典合集一")
        click("合集"); gone("风景图集"); wait("经典合集一")
        // Back on 全部, a search looks in every category again.
        click("全部"); wait("风景图集"); search("风景"); gone("经典合集一"); wait("风景图集")
    }

    @Test fun vipLatestPageTwoDiffers() {
        // The stub pages by 10; eleven more VIP videos make a second page.
        stub.StubServer.state.videos += (1..11).map { stub.Video(900 + it, "low_member", 1, "批量$it", createdAt = "2020-01-${10 + it} 00:00:00") }
        search("批量"); wait("批量11"); assertTrue(!has("批量1"))
        rule.onNode(hasScrollToNodeAction()).performScrollToIndex(6) // header, 5 rows, then the button
        click("加载更多"); wait("批量1")
    }

    /**
     * Reads the text currently held by the single editable field.
     */
    private fun searchBox() = rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[androidx.compose.ui.semantics.SemanticsProperties.EditableText].text

    @Test fun tabSwitchStartsClean() {
        login("svipuser", "svip123")
        // Picking 纪录片 hides 星河漫游 before the search, so the tab switch below must undo both the
        // category and the search.
        click("暗网"); click("纪录片"); gone("星河漫游"); search("深海"); wait("深海纪实")
        // Each tab opens on 全部 with an empty search box.
        click("浅网"); wait("晨光小镇"); wait("海边来信"); assertEquals("", searchBox())
        click("下载"); wait("风景图集"); wait("经典合集一")
    }

    @Test fun moreOpensTheVideosCategory() {
        login("svipuser", "svip123")
        // 更多 from the play screen must open the list filtered to the played video's category, with
        // the search that found the video cleared.
        play("荒野逃生"); click("更多"); wait("晨光小镇"); gone("海边来信"); assertEquals("", searchBox())
        click("暗网"); play("小狐狸历险"); click("更多"); wait("深海纪实"); gone("星河漫游"); assertEquals("", searchBox())
    }

    @Test fun freeVideoPlaysWithEpisodes() {
        play("晨光小镇"); wait("第3集")
        // Walks the view tree depth-first and returns the first PlayerView it finds, or null.
        fun find(v: View): PlayerView? = v as? PlayerView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull(::find)
        var uri = ""
        // onActivity runs on the main thread. With no player, the null URI becomes the string
        // "null", so polling continues until an HLS media item is set.
        until { rule.activityRule.scenario.onActivity { a -> uri = find(a.window.decorView)?.player?.currentMediaItem?.localConfiguration?.uri.toString() }; uri.contains("/media/hls/") }
    }

    @Test fun playDetailKeepsNullUpgradeFieldsNull() {
        // Calls the service directly, outside the UI; getOrThrow turns a failed Result into an
        // exception.
        val detail = runBlocking { VideoPlayService.getVideoPlayDetail(101, 1, null) }.getOrThrow()
        assertEquals(null, detail.upgradeLevel); assertEquals(null, detail.upgradeMemberName)
    }

    @Test fun unlockWithEnoughCoinsThenFavourite() {
        login("demo", "demo123")
        // demo has enough coins, so the unlock button disappears once the video is paid for.
        play("疾速追击"); click("5 金币解锁"); gone("5 金币解锁")
        click("收藏"); wait("已收藏")
        click("已收藏"); gone("已收藏"); wait("收藏")
    }

    @Test fun shortBalanceGoesToCoinRecharge() {
        login("friend", "friend123")
        // friend has too few coins, so the same button leads to coin recharge instead.
        play("疾速追击"); click("5 金币解锁"); wait("金币充值")
    }

    @Test fun vipOnlyGoesToVipRecharge() {
        login("demo", "demo123")
        play("海边来信"); click("开通会员"); wait("VIP充值")
    }

    @Test fun downloadLinkAndPasswordOnlyOnceUnlocked() {
        login("demo", "demo123")
        open(DownloadDetailActivity::class.java, "downloadId", 303)
        // Before unlocking, only the lock notice shows and the password g303 is absent.
        wait("🔒 解锁后查看内容"); assertTrue(!has("g303"))
        // Unlocking takes two taps: the button, then the confirm dialog.
        click("5 金币解锁"); click("确认解锁")
        wait("https://pan.example/s/ghi303"); wait("g303")
        click("收藏"); wait("已收藏")
    }

    @Test fun downloadShortBalanceOpensCoinRecharge() {
        login("friend", "friend123")
        open(DownloadDetailActivity::class.java, "downloadId", 301)
        click("10 金币解锁"); click("去充值")
        // Recharge is reached by restarting MainActivity with startRoute=coin_recharge, read here
        // from the application's shadow.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals("coin_recharge", next.getStringExtra("startRoute"))
    }

    @Test fun loggedOutUnlockOpensLoginDialog() {
        open(DownloadDetailActivity::class.java, "downloadId", 304)
        click("登录后解锁"); wait("请先登录后再继续操作")
    }

    @Test fun playActivityShowsVideoAndInvalidIdGoesBack() {
        // Id 0 makes PlayActivity finish at once, so the scenario is already DESTROYED.
        assertEquals(Lifecycle.State.DESTROYED, open(PlayActivity::class.java, "videoId", 0).state)
        val s = open(PlayActivity::class.java, "videoId", 101)
        var act: android.app.Activity? = null
        // Keeps the activity reference so isFinishing can be polled after the back tap.
        s.onActivity { act = it }
        wait("第3集"); rule.onNodeWithContentDescription("返回").performClick()
        until { act!!.isFinishing }
    }
}
