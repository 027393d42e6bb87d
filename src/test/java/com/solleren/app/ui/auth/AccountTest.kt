package com.solleren.app.ui.auth

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.test.core.app.ActivityScenario
import com.solleren.app.*
import com.solleren.app.repository.UserRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5: log in, log out, change password, bind e-mail, each from the running app. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() = reset()
    private fun loggedIn() = runBlocking { UserRepository(app).isLoggedIn().first() }

    private fun field(label: String, text: String) = compose.onAllNodesWithText(label)[0].performTextInput(text)

    @Test fun loginThroughAuthActivityRefusesWrongPasswordThenShowsUserOnMine() {
        val main = launchMain()
        compose.tap("我的")
        compose.tap("去登录")
        val auth = ActivityScenario.launch<AuthActivity>(nextStarted(main.activity())).activity()
        field("用户名", "demo"); field("密码", "wrong")
        compose.onAllNodesWithText("登录")[2].performClick()
        compose.waitText("密码错误")
        assertFalse(loggedIn())
        compose.onAllNodesWithText("密码")[0].performTextReplacement("demo123")
        compose.onAllNodesWithText("登录")[2].performClick()
        waitFor { auth.isFinishing }
        compose.openMine()
        assertTrue(compose.texts().contains("demo"))
    }

    @Test fun logoutFromMineSettings() {
        login()
        launchMain()
        compose.openMine()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.tap("登出")
        waitFor { !loggedIn() }
        compose.waitText(st.videos.first { it.area == "low_member" }.title)   // the route guard sends a visitor back to vip
    }

    @Test fun changePasswordThroughItsActivity() {
        login("vipuser", "vip123")
        val screen = ActivityScenario.launch<ChangePasswordActivity>(Intent(app, ChangePasswordActivity::class.java).putExtra("userId", 2)).activity()
        field("当前密码", "vip123"); field("新密码", "vip456"); field("确认新密码", "vip456")
        compose.tap("确认修改")
        waitFor { screen.isFinishing }
        assertEquals("vip456", st.user(2)!!.password)
        st.user(2)!!.password = "vip123"
    }

    @Test fun bindEmailFromMineSettingsWithTheMailedCode() {
        login()
        launchMain()
        compose.openMine()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.tap("绑定邮箱")
        compose.waitText("请输入邮箱")
        compose.onNodeWithText("请输入邮箱").performTextInput("demo@example.com")
        compose.tap("发送验证码")
        waitFor { st.emailCode("demo@example.com") != null }
        compose.onNodeWithText("验证码").performTextInput(st.emailCode("demo@example.com")!!)
        compose.tap("确认绑定")
        waitFor { st.user(1)!!.email == "demo@example.com" }
        st.user(1)!!.email = null
    }
}
