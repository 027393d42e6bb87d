package com.solleren.app.ui

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solleren.app.data.LoginRequest
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthViewModel
import com.solleren.app.ui.download.DownloadScreen
import com.solleren.app.ui.play.PlayScreen
import com.solleren.app.ui.vip.VipScreen
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// MainActivity is not yet joined: the screens are tested directly against the stub server.
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrowsePlayTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { System.setProperty("solleren.api.url", stub.StubServer.start()); stub.StubServer.reset() }
    }

    @get:Rule val rule = createEmptyComposeRule(effectContext = kotlinx.coroutines.Dispatchers.Main)
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    private fun online() {
        RetrofitClient.init(app)
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)!!
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun show(content: @Composable () -> Unit) {
        online()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { content() } }
    }

    // The skeletons animate forever, so the clock is stepped by hand instead of waiting for idle.
    private fun until(cond: () -> Boolean) {
        rule.mainClock.autoAdvance = false
        repeat(100) { if (cond()) return; rule.mainClock.advanceTimeBy(100); Thread.sleep(50) }
        assertTrue(cond())
    }
    private fun wait(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun login(name: String, pw: String) = runBlocking {
        online()
        val r = RetrofitClient.apiService.login(LoginRequest(name, pw, null))
        UserRepository(app).apply { saveUser(r.user!!); saveToken(r.token) }
        RetrofitClient.updateBearerToken(r.token)
    }

    @Test fun vipListFilledThenKeywordNarrows() {
        val text = mutableStateOf(""); val trigger = mutableStateOf(0)
        show { VipScreen(searchText = text.value, searchTrigger = trigger.value, onVideoClick = {}, hideTopBar = true) }
        text.value = "旧日"; trigger.value++
        wait("旧日时光")
        text.value = "城市"; trigger.value++
        wait("城市夜行")
        until { rule.onAllNodesWithText("旧日时光").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("城市夜行").assertExists()
    }

    @Test fun downloadCategoryNarrows() {
        val cat = mutableStateOf(0)
        show { DownloadScreen(searchText = "", searchTrigger = 0, selectedCategoryId = cat.value, hideTopBar = true) }
        wait("风景图集"); wait("经典合集一")
        cat.value = 21
        until { rule.onAllNodesWithText("风景图集").fetchSemanticsNodes().isEmpty() }
        wait("经典合集一")
    }

    private fun play(id: Int, coin: MutableList<String>) {
        val vm = AuthViewModel(app)
        show { PlayScreen(id, {}, {}, {}, { coin += "vip_recharge" }, { coin += "coin_recharge" }, "", vm) }
    }

    @Test fun freeVideoShowsTitleAndEpisodes() {
        play(101, mutableListOf())
        wait("晨光小镇"); wait("第3集")
    }

    @Test fun unlockWithEnoughCoinsThenFavourite() {
        login("demo", "demo123")
        play(106, mutableListOf())
        wait("5 金币解锁")
        rule.onNodeWithText("5 金币解锁").performClick()
        until { rule.onAllNodesWithText("5 金币解锁").fetchSemanticsNodes().isEmpty() }
        rule.onNodeWithText("收藏").performClick()
        wait("已收藏")
    }
}
