/*
 * Tests each job reached from the Mine page of the running app, checking the screen and the
 * records in st. Every test goes through mine(), which can fix st.clock at noon of a chosen day,
 * blocks the daily popup for the user, logs in, runs setup calls through api, launches
 * MainActivity and opens Mine and then one entry. @After closes the screens and gives st.clock
 * back a system clock in StubState.ZONE, so a fixed day does not carry over into later tests.
 */
package com.solleren.app.ui.mine

import android.content.Intent
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.solleren.app.*
import com.solleren.app.network.ApiService
import com.solleren.app.ui.download.DownloadDetailActivity
import com.solleren.app.ui.play.PlayActivity
import java.time.Clock
import java.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.CoinRec
import stub.StubState

/** The Mine page's jobs, each reached from the Mine page of the running app. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() = reset()
    @After fun done() { closeAll(); st.clock = Clock.system(StubState.ZONE) }

    /**
     * Logs in (server day [day] at noon, if given; no coupon popup), makes the app's [calls],
     * opens Mine and taps [entry].
     */
    private fun mine(user: String, pw: String, entry: String?, day: LocalDate? = null, calls: (suspend ApiService.() -> Unit)? = null): MainActivity {
        // Fixes st.clock at 12:00 of the given day in StubState.ZONE; with no day the current
        // clock stays.
        day?.let { st.clock = Clock.fixed(it.atTime(12, 0).atZone(StubState.ZONE).toInstant(), StubState.ZONE) }
        // The clock is set before this line so st.today() gives the fixed day, and the popup block
        // lands on the same day the app sees.
        st.popupDisabled += st.users.first { it.username == user }.id to st.today()
        login(user, pw)
        // The setup calls run before launch, so the screens load their results on first fetch.
        calls?.let(::api)
        val main = launchMain()
        compose.openMine()
        // A null entry leaves the Mine page itself open.
        entry?.let { compose.click(it) }
        return main.activity()
    }

    @Test fun checkinRewardReachesMineBalanceThenSignIsDisabled() {
        val before = st.user(1)!!.balance.toInt()
        mine("demo", "demo123", null, LocalDate.of(2026, 3, 15))
        compose.waitText("余额: $before")   // the stored user shown (before it loads the card reads 0)
        assertTrue(compose.texts().contains("demo"))
        // The first tap opens the check-in page, which shows 今日未签到; the second tap on that page
        // signs.
        compose.tap("签到")
        compose.waitText("今日未签到")
        compose.tap("签到")
        compose.waitText("今日已签到")
        compose.onNodeWithText("已签到").assertIsNotEnabled()
        compose.onNodeWithContentDescription("返回").performClick()
        // Back on Mine, the balance has grown by exactly one from the sign's reward.
        compose.waitText("余额: ${before + 1}")
    }

    @Test fun signFromStaleScreenIsRefusedAndRewardsOnce() {
        val before = st.user(2)!!.balance
        mine("vipuser", "vip123", "签到", LocalDate.of(2026, 4, 10))
        compose.waitText("今日未签到")
        api { checkinSign() }   // signed elsewhere meanwhile
        compose.tap("签到")
        waitFor { compose.onAllNodesWithText("今日已签到").fetchSemanticsNodes().size == 1 }   // the refusal, besides the card's "<day> 今日已签到"
        compose.onNodeWithText("已签到").assertIsNotEnabled()
        // The balance grew by one, from the api sign only, so the screen's refused sign gave
        // nothing.
        assertEquals(before + 1, st.user(2)!!.balance, 0.0)
    }

    /**
     * The fixed day is the second of its month, so the first of the month is the only missed day:
     * the makeup costs 10, and user 3's check-ins become exactly that day.
     */
    @Test fun makeupSignsTheOnlyMissedDayForItsCost() {
        val before = st.user(3)!!.balance
        mine("svipuser", "svip123", "签到", LocalDate.of(2026, 3, 2))
        compose.waitText("补签(-10)")
        compose.tap("补签(-10)")
        compose.waitText("已连续签到 1 天")
        assertEquals(setOf(LocalDate.of(2026, 3, 1)), st.checkins[3])
        assertEquals(before - 10, st.user(3)!!.balance, 0.0)
        compose.onNodeWithText("补签(-10)").assertIsNotEnabled()   // no missed day left this month
    }

    @Test fun transactionRecordsPageToEndWithCheckinRewardFirst() {
        // Adds 20 older records for user 4, named 旧记录01 to 旧记录20 by the %02d format, so together
        // with the new reward there are at least 21 and the list needs a second page.
        repeat(20) { st.coinRecords += CoinRec(4, "recharge", 1.0, "旧记录%02d".format(it + 1), 0, "2025-01-01 10:00:00") }
        mine("friend", "friend123", "交易记录", LocalDate.of(2026, 5, 20)) { checkinSign() }
        compose.waitText("签到奖励")
        compose.waitText("+1.0 2026-05-20")
        compose.waitText("旧记录01")   // page 2 of 20 a page
        compose.waitText("没有更多了")
        // The 充值记录 tab must show its empty state for this user.
        compose.tap("充值记录")
        compose.waitText("暂无记录")
    }

    @Test fun favouritesOpenPlayerAndDownloadDetail() {
        // Favourites for user 2 are created through the api, video 102 and download 302; tapping
        // each must start the matching activity with that id in its extras.
        val main = mine("vipuser", "vip123", "我的收藏") {
            toggleVideoFavorite(mapOf("userId" to 2, "videoId" to 102)); toggleDownloadFavorite(2, 302)
        }
        compose.click("海边来信")
        nextStarted(main).let {
            assertEquals(PlayActivity::class.java.name, it.component?.className)
            assertEquals(102, it.getIntExtra("videoId", -1))
        }
        compose.tap("下载资源")
        compose.click("经典合集二")
        nextStarted(main).let {
            assertEquals(DownloadDetailActivity::class.java.name, it.component?.className)
            assertEquals(302, it.getIntExtra("downloadId", -1))
        }
    }

    @Test fun downloadRecordsListBoughtResource() {
        // The bought resource comes from an api unlock made before the screen opens.
        mine("demo", "demo123", "下载记录") { unlockDownload(1, 304) }
        compose.waitText("人像图集")
        compose.waitText("没有更多了")
    }

    @Test fun unlockRecordsListUnlockedVideoWithCost() {
        mine("vipuser", "vip123", "解锁记录") { unlockVideo(mapOf("videoId" to 106, "userId" to 2)) }
        compose.waitText("疾速追击")
        compose.waitText("消耗 5 金币")
    }

    @Test fun playRecordsListPlayedVideo() {
        mine("svipuser", "svip123", "播放记录") { getVideoPlayDetail(101, 1, 3) }
        compose.waitText("晨光小镇")
    }

    @Test fun activityCentreShowsCheckinDaysCouponAndOpensCheckin() {
        // The expected count is read from st before login; a user with no check-in set counts as
        // 0.
        val days = st.checkins[1]?.size ?: 0
        mine("demo", "demo123", "活动中心")
        compose.waitText("累计签到 $days 天")
        compose.waitText("满减5元券")
        compose.waitText("未绑定邮箱")
        compose.tap("去签到")
        compose.waitText("连签奖励档位")
    }

    @Test fun helpListOpensDetailOfTappedItem() {
        mine("friend", "friend123", "帮助中心")
        compose.waitText("如何提现？")
        // An item titled 草稿 must not appear in the list.
        assertFalse(compose.has("草稿"))
        compose.click("金币有什么用？")
        // Waits for the list to go first, because the tapped title also appears on the detail, and
        // waitText alone would match the list item.
        waitFor { !compose.has("如何提现？") }
        compose.waitText("金币有什么用？")   // the detail's title, loaded by its id
    }

    @Test fun recommendedAppOpensItsLink() {
        val main = mine("friend", "friend123", "推荐应用")
        compose.click("悦听音乐")
        // The link opens as an ACTION_VIEW intent carrying the app's address as its data.
        val next = nextStarted(main)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("https://apps.example/music", next.dataString)
    }
}
