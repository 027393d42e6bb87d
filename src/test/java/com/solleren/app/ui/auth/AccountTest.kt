/*
 * Drives the account screens of the running app under Robolectric and checks each outcome both on
 * screen and in the records held by st. server() runs once for the class, and every test sits
 * between reset() and closeAll(). Screens are reached by tapping Compose nodes by their visible
 * text or content description. A follow-on screen is launched by hand from the intent that
 * nextStarted returns for the activity that asked for it. Tests that change a shared user record
 * or setting put it back, most of them in a finally block, so later tests start from the same
 * values.
 */
package com.solleren.app.ui.auth

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithContentDescription
import com.solleren.app.*
import com.solleren.app.data.LoginRequest
import com.solleren.app.repository.UserRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/** Log in, register, log out, change password, bind and unbind e-mail, each from the running app; a disabled account told why. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() = reset()
    @After fun done() = closeAll()
    /**
     * Blocks for the first value the repository's login flow emits, so an assertion sees the
     * stored login state at that moment.
     */
    private fun loggedIn() = runBlocking { UserRepository(app).isLoggedIn().first() }

    /**
     * Types into the first node whose text is label, so the input must come before any other node
     * with the same text in the semantics tree.
     */
    private fun field(label: String, text: String) = compose.onAllNodesWithText(label)[0].performTextInput(text)

    /**
     * A wrong password must leave the user logged out with the message 密码错误; the right one must
     * close AuthActivity and put the username on Mine.
     */
    @Test fun loginThroughAuthActivityRefusesWrongPasswordThenShowsUserOnMine() {
        val main = launchMain()
        compose.tap("我的")
        compose.tap("去登录")
        val auth = launch<AuthActivity>(nextStarted(main.activity())).activity()
        field("用户名", "demo"); field("密码", "wrong")
        // The third node labelled 登录 is the one tapped to submit; the earlier matches are other
        // nodes carrying the same text.
        compose.onAllNodesWithText("登录")[2].performClick()
        compose.waitText("密码错误")
        assertFalse(loggedIn())
        // Replacing the text, not appending to it, turns the field into exactly demo123.
        compose.onAllNodesWithText("密码")[0].performTextReplacement("demo123")
        compose.onAllNodesWithText("登录")[2].performClick()
        // The activity finishing is the only sign of success the test waits on before it checks
        // Mine.
        waitFor { auth.isFinishing }
        compose.openMine()
        assertTrue(compose.texts().contains("demo"))
    }

    /** The code the stub drew for the [n]-th captcha image the screen fetched (the test cannot read the image). */
    private fun drawnCode(n: Int): String { waitFor { compose.waitForIdle(); st.captchas.size == n }; return st.captchas.values.last() }

    /**
     * With captcha on, a wrong code is refused and nothing is stored; the code of a refreshed
     * image registers newbie and logs in; after a reset the same account logs in again with a
     * third image's code.
     */
    @Test fun captchaReadFromTheServersImageRegistersThenLogsIn() {
        // The finally block turns this back off and deletes newbie, so other tests run without
        // captcha and can register the name again.
        st.settings.captchaEnabled = true
        try {
            val auth = launch<AuthActivity>(Intent(app, AuthActivity::class.java)).activity()
            compose.tap("注册")
            drawnCode(1)   // the screen fetched the image of its session
            val register = compose.onAllNodesWithText("注册")[2]   // below a small screen's fold: clicked by its action
            field("用户名", "newbie"); field("密码", "newbie1"); field("验证码", "abcd")
            register.performSemanticsAction(SemanticsActions.OnClick)
            compose.waitText("验证码错误")
            assertFalse(loggedIn())
            compose.onNodeWithContentDescription("验证码图片").performClick()   // a new image for a new session
            // drawnCode(2) waits for the fetch that the image tap causes, so the code typed is the
            // one for the new session.
            compose.onAllNodesWithText("验证码")[0].performTextReplacement(drawnCode(2))
            register.performSemanticsAction(SemanticsActions.OnClick)
            waitFor { auth.isFinishing }
            // The new user's id is looked up in st so the current user can be compared by id
            // rather than by name.
            val id = st.users.first { it.username == "newbie" }.id
            assertEquals(id, runBlocking { UserRepository(app).getCurrentUser().first()?.id })
            closeAll(); reset()   // the register screen closed, logged out
            val again = launch<AuthActivity>(Intent(app, AuthActivity::class.java)).activity()
            // The third fetch is the one made by the fresh AuthActivity, so its code is the one
            // that matches this login.
            field("用户名", "newbie"); field("密码", "newbie1"); field("验证码", drawnCode(3))
            compose.onAllNodesWithText("登录")[2].performSemanticsAction(SemanticsActions.OnClick)
            waitFor { again.isFinishing }
            assertEquals(id, runBlocking { UserRepository(app).getCurrentUser().first()?.id })
        } finally {
            st.settings.captchaEnabled = false
            st.users.removeIf { it.username == "newbie" }
        }
    }

    @Test fun logoutFromMineSettings() {
        login()
        launchMain()
        compose.openMine()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.tap("退出登录")
        // Waits for the stored login to clear before checking where the app lands.
        waitFor { !loggedIn() }
        compose.waitText(st.videos.first { it.area == "low_member" }.title)   // the route guard sends a visitor back to vip
    }

    @Test fun changePasswordFromMineSettings() {
        // The second user is used here, and its password is restored to vip123 at the end so other
        // tests can still log in with it.
        login("vipuser", "vip123")
        val main = launchMain()
        compose.openMine()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.tap("修改密码")
        val screen = launch<ChangePasswordActivity>(nextStarted(main.activity())).activity()
        field("当前密码", "vip123"); field("新密码", "vip456"); field("确认新密码", "vip456")
        compose.tap("确认修改")
        waitFor { screen.isFinishing }
        try {
            // The passwords are checked straight against the api, not through the UI: the old one
            // must fail and the new one must succeed.
            assertFalse(api { login(LoginRequest("vipuser", "vip123", null)) }.success)
            assertTrue(api { login(LoginRequest("vipuser", "vip456", null)) }.success)
        } finally { st.user(2)!!.password = "vip123" }
    }

    @Test fun disabledAccountIsToldAtTheNextRefreshThenMineAsksForLogin() {
        login()
        launchMain()
        compose.openMine()
        // The flag is set only after Mine has shown the logged-in user, so the refusal can only
        // come from a later refresh.
        st.user(1)!!.disabled = true
        try {
            // Switching to the 下载 tab is the step the test relies on to bring about that refresh.
            compose.tap("下载")
            waitFor { compose.waitForIdle(); ShadowToast.getTextOfLatestToast() == "账号已被禁用" }   // Compose runs the toast's effect only when pumped
            compose.tap("我的")
            compose.waitText("去登录")
        } finally { st.user(1)!!.disabled = false }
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
        // Polls until a code has been issued for the address, then types that same code in.
        waitFor { st.emailCode("demo@example.com") != null }
        compose.onNodeWithText("验证码").performTextInput(st.emailCode("demo@example.com")!!)
        compose.tap("确认绑定")
        waitFor { st.user(1)!!.email == "demo@example.com" }
        // Leaving and reopening settings makes the screen show the newly bound state.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.waitText("账号已绑定")
        st.user(1)!!.email = null
    }

    @Test fun unbindBoundEmailWithTheMailedCode() {
        // The address is set before login so the user record loaded at login already carries it.
        st.user(1)!!.email = "demo@example.com"
        login()
        launchMain()
        compose.openMine()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.tap("绑定邮箱")
        compose.waitText("demo@example.com")
        compose.tap("发送验证码")
        waitFor { st.emailCode("demo@example.com") != null }
        compose.onNodeWithText("验证码").performTextInput(st.emailCode("demo@example.com")!!)
        compose.tap("解绑邮箱")
        waitFor { st.user(1)!!.email == null }
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithContentDescription("设置").performClick()
        compose.waitText("绑定邮箱保护账号")
    }
}
