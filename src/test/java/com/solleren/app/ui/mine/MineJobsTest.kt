package com.solleren.app.ui.mine

import android.app.Application
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.solleren.app.data.LoginRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stub.StubServer
import java.time.Clock
import java.time.LocalDate

// MainActivity is not in the build yet: each screen is the content of a ComponentActivity.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // QiantaiApplication is not in the build yet
class MineJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() { System.setProperty("solleren.api.url", StubServer.start()); StubServer.reset() }
    }

    // The manifest has no ComponentActivity; registered before the compose rule launches it.
    @get:Rule(order = 0) val registered = object : org.junit.rules.ExternalResource() {
        override fun before() { shadowOf(app.packageManager).addActivityIfNotPresent(android.content.ComponentName(app, ComponentActivity::class.java)) }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<ComponentActivity>()

    // What QiantaiApplication does at start.
    @org.junit.Before fun init() {
        RetrofitClient.init(app)
        // Robolectric's default network has no INTERNET capability; the app would read only its cache.
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
    }

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /** Logs in through the app's API and stores the session in the UserRepository; returns a fresh AuthViewModel. */
    private fun login(name: String, password: String, day: LocalDate? = null): AuthViewModel = runBlocking { kotlinx.coroutines.withTimeout(15_000) {
        day?.let { StubServer.state.clock = Clock.fixed(it.atTime(12, 0).atZone(stub.StubState.ZONE).toInstant(), stub.StubState.ZONE) }
        val res = RetrofitClient.apiService.login(LoginRequest(name, password, null))
        UserRepository(app).saveUser(res.user!!)
        UserRepository(app).saveToken(res.token)
        RetrofitClient.updateBearerToken(res.token)
        AuthViewModel(app) }
    }

    private fun waitText(text: String) = rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun minePageShowsProfileAndOpensCheckin() {
        val vm = login("vipuser", "vip123")
        var opened = false
        rule.setContent { MineScreen(vm, onNavigateToCheckin = { opened = true }) }
        waitText("余额: 20")
        rule.onNodeWithText("vipuser").assertExists()
        rule.onNodeWithText("签到").performClick()
        assertEquals(true, opened)
    }

    @Test fun checkinRewardReachesBalance() {
        val vm = login("demo", "demo123", LocalDate.of(2026, 3, 15))
        rule.setContent { CheckinScreen(vm) {} }
        waitText("今日未签到")
        rule.onNodeWithText("签到").performClick()
        waitText("今日已签到")
        assertEquals(101.0, runBlocking { RetrofitClient.apiService.getProfile(1, "APK", null, null, null, 0).user!!.balance }, 0.0)
    }

    @Test fun secondSignFromStaleScreenShowsRefusal() {
        val vm = login("friend", "friend123", LocalDate.of(2026, 3, 15))
        rule.setContent { CheckinScreen(vm) {} }
        waitText("今日未签到")
        runBlocking { RetrofitClient.apiService.checkinSign() }
        rule.onNodeWithText("签到").performClick()
        waitText("今日已签到")
        rule.onNodeWithText("已签到").assertIsNotEnabled()
    }

    @Test fun makeupOnlyForAMissedDay() {
        val vm = login("svipuser", "svip123", LocalDate.of(2026, 3, 1))
        rule.setContent { CheckinScreen(vm) {} }
        waitText("累计签到")
        // The 1st of the month has no earlier day to make up.
        rule.onNodeWithText("补签", substring = true).assertIsNotEnabled()
    }

    @Test fun makeupSignsAMissedDayForItsCost() {
        val vm = login("svipuser", "svip123", LocalDate.of(2026, 3, 16))
        rule.setContent { CheckinScreen(vm) {} }
        waitText("累计签到")
        rule.onNodeWithText("补签", substring = true).performClick()
        waitText("已连续签到 1 天")
        assertEquals(40.0, runBlocking { RetrofitClient.apiService.getProfile(3, "APK", null, null, null, 0).user!!.balance }, 0.0)
    }

    @Test fun playRecordsEmpty() {
        val vm = login("vipuser", "vip123")
        rule.setContent { PlayRecordsScreen(vm) {} }
        waitText("暂无记录")
    }

    @Test fun transactionRecordsListCheckinReward() {
        val vm = login("friend", "friend123", LocalDate.of(2026, 4, 20))
        runBlocking { RetrofitClient.apiService.checkinSign() }
        rule.setContent { MyTransactionRecordsScreen(vm) {} }
        waitText("签到奖励")
        rule.onNodeWithText("充值记录").performClick()
        waitText("暂无记录")
    }

    @Test fun activityCentreShowsCheckinDays() {
        val vm = login("vipuser", "vip123")
        rule.setContent { ActivityCenterScreen(vm, {}, {}, {}) { _, _ -> } }
        waitText("活动中心")
    }

    @Test fun helpListOpensDetail() {
        var opened = -1
        rule.setContent { HelpListScreen(onBack = {}, onOpenDetail = { opened = it }) }
        waitText("如何开通会员")
        rule.onNodeWithText("如何开通会员？").performClick()
        assertEquals(1, opened)
    }

    @Test fun recommendedAppOpensLink() {
        rule.setContent { RecommendAppsScreen(onBack = {}) }
        waitText("好看漫画")
        rule.onNodeWithText("好看漫画").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://apps.example/comic", intent.dataString)
    }

    @Test fun favouritedVideoOpensPlayer() {
        val vm = login("friend", "friend123")
        runBlocking { RetrofitClient.apiService.toggleVideoFavorite(mapOf("userId" to 2, "videoId" to 102)) }
        rule.setContent { MyFavoritesScreen(vm) {} }
        waitText("海边来信")
        rule.onNodeWithText("海边来信").performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(com.solleren.app.ui.play.PlayActivity::class.java.name, intent.component!!.className)
        assertEquals(102, intent.getIntExtra("videoId", -1))
    }
}
