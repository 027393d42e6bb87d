/*
 * Drives the app from its launcher entry to the main screen under Robolectric, after server() runs
 * once for the class. Each test calls reset() first and closeAll() after. Expected titles and the
 * announcement are read from st instead of being written into the tests.
 */
package com.solleren.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.solleren.app.ui.auth.AuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start and its main screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() = reset()
    @After fun done() = closeAll()
    /**
     * A getter, so it reads st again after each reset; first throws if no video has area
     * low_member.
     */
    private val vipTitle get() = st.videos.first { it.area == "low_member" }.title

    @Test fun launcherStartShowsTabsAndVipListFromServer() {
        val (_, main) = startFromLauncher()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        launch<MainActivity>(main)
        compose.waitText(vipTitle)
        // Each tab label doubles as the failure message.
        listOf("浅网", "暗网", "下载", "我的").forEach { assertTrue(it, compose.texts().contains(it)) }
    }

    @Test fun loggedOutTapOnMineOpensLoginDialog() {
        val main = launchMain()
        compose.waitText(vipTitle)
        compose.tap("我的")
        compose.waitText("请先登录后再继续操作")
        compose.tap("去登录")
        assertEquals(AuthActivity::class.java.name, nextStarted(main.activity()).component?.className)
    }

    @Test fun announcementShowsOncePerProcess() {
        reset(announcementShown = false)
        val first = launchMain()
        compose.waitText(st.settings.announcement)
        compose.tap("知道了")
        first.close()
        // Waiting for the list first lets the screen settle before the announcement's absence is
        // checked.
        launchMain()
        compose.waitText(vipTitle)
        assertFalse(compose.texts().contains(st.settings.announcement))
    }

    @Test fun startRouteFromIntentOpensItsScreen() {
        login()
        // navigate_to=vip_recharge must land straight on VIP recharge, with its 30.00 price shown.
        launchMain { putExtra("navigate_to", "vip_recharge") }
        compose.waitText("VIP充值")
        compose.waitText("立即支付 ¥30.00")
    }
}
