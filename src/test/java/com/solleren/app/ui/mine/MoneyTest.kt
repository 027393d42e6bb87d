/*
 * Runs the money screens, namely coin and VIP recharge, coupons, withdrawal, the receiving wallet,
 * the promotion cards and the daily coupon popup, against the records in st while logged in as
 * user 1, which @Before sets up. Orders made from the screens stay at status 0 until the test
 * itself calls st.markPaid, and balances are then checked through UserRepository or st. noPopup
 * blocks today's popup for user 1 so Mine opens without it; the two popup tests leave it out.
 * @After clears those blocks and removes user 1's wechat wallet, since tests add both.
 */
package com.solleren.app.ui.mine

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.unit.dp
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.solleren.app.*
import com.solleren.app.data.CoinCreateOrderRequest
import com.solleren.app.repository.UserRepository
import com.solleren.app.service.FloatingNotificationService
import com.solleren.app.ui.activity.CoinRechargeActivity
import com.solleren.app.ui.auth.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.Coupon
import stub.UserCoupon
import stub.Wallet

/** Money jobs from MainActivity's routes against the stub backend, logged in as demo. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() { reset(); login() }
    @After fun done() { closeAll(); st.popupDisabled.clear(); st.wallets[1]?.remove("wechat") }
    /**
     * Adds the pair (user 1, st.today()) that keeps the popup from showing today.
     */
    private fun noPopup() { st.popupDisabled += 1 to st.today() }

    @Test fun coinRechargeFromStartRouteCreatesUnpaidOrderThatOnlyTheTestPays() {
        val main = launchMain {
            // These extras make MainActivity hand off to CoinRechargeActivity, which the test then
            // launches from the recorded intent.
            putExtra("from_floating_notification", true)
            putExtra(FloatingNotificationService.EXTRA_START_ROUTE, "coin_recharge")
        }
        val next = nextStarted(main.activity())
        assertEquals(CoinRechargeActivity::class.java.name, next.component?.className)
        main.close()   // MainActivity's graph also starts at coin_recharge: keep one screen
        launch<CoinRechargeActivity>(next)
        compose.waitText("立即支付 ¥10.00")
        val start = st.user(1)!!.balance
        compose.pay()
        waitFor { st.orders.any { it.orderType == "coin" && it.userId == 1 } }
        val order = st.orders.last { it.orderType == "coin" && it.userId == 1 }
        // Status 0 means the order is unpaid; the screen never pays it.
        assertEquals(0, order.status)
        // Only after markPaid and a user refresh does the stored balance reach start plus 10, the
        // ¥10.00 shown on the button.
        st.markPaid(order.orderNo)
        AuthViewModel(app).refreshUser()
        waitFor { runBlocking { UserRepository(app).getCurrentUser().first()?.balance } == start + 10 }
    }

    /**
     * The ¥30.00 package minus the 5 yuan coupon gives ¥25.00; the order must carry 25.0, stay
     * unpaid, and open the pay page with the order number and amount=25.00 in its address.
     */
    @Test fun vipCouponChosenOnCouponSelectLowersOrderAmountAndOpensThePayPage() {
        val main = launchMain { putExtra("navigate_to", "vip_recharge") }
        compose.waitText("立即支付 ¥30.00")
        compose.tap("优惠券")
        compose.waitText("满减5元券")
        compose.click("满减5元券")
        compose.click("确认")
        compose.waitText("立即支付 ¥25.00")
        compose.pay()
        waitFor { st.orders.any { it.orderType == "vip" } }
        val order = st.orders.last { it.orderType == "vip" }
        assertEquals(25.0, order.amount, 0.001)
        assertEquals(0, order.status)
        val pay = nextStarted(main.activity())
        assertEquals(Intent.ACTION_VIEW, pay.action)
        assertTrue(pay.dataString!!.contains("/pay/gateway?orderNo=${order.orderNo}&amount=25.00"))
    }

    @Test fun couponForAnotherPackageIsNotApplied() {
        // Coupon 90 belongs only to package 3, which the test expects not to be the ¥30.00
        // package; the finally block removes both records by id 90.
        st.coupons += Coupon(id = 90, name = "SVIP专享券", couponType = "fixed", discountValue = "10", packageId = 3)
        st.userCoupons += UserCoupon(90, 1, 90, "2025-01-10 10:00:00", "2099-12-31 23:59:59")
        try {
            launchMain { putExtra("navigate_to", "vip_recharge") }
            compose.waitText("立即支付 ¥30.00")
            compose.tap("优惠券")
            compose.waitText("该优惠券不适用于当前套餐")
            compose.click("SVIP专享券")
            compose.click("确认")
            compose.waitText("立即支付 ¥30.00")
            // No node may show 已优惠, so the price and the page both carry no discount.
            assertTrue(compose.onAllNodesWithText("已优惠", substring = true).fetchSemanticsNodes().isEmpty())
        } finally {
            st.userCoupons.removeIf { it.id == 90 }; st.coupons.removeIf { it.id == 90 }
        }
    }

    @Test fun withdrawRefusedBelowMinimumAndAboveBalanceThenSubmittedOnce() {
        noPopup()
        // A wallet is saved for user 1 before launch so the withdrawal page has an account to pay
        // out to.
        st.wallets.getOrPut(1) { linkedMapOf() }["alipay"] = Wallet("张三", "a@b.c")
        val start = st.user(1)!!.balance
        launchMain()
        compose.openMine()
        compose.click("我要提现")
        compose.waitText("可提现余额")
        // 10 is expected to be turned down as below the minimum and 500 as above the balance, and
        // neither may create a withdrawal.
        compose.onNodeWithText("请输入提现金额").performTextInput("10")
        compose.click("申请提现")
        compose.waitText("最低提现金额为")
        compose.onNodeWithText("10").performTextReplacement("500")
        compose.click("申请提现")
        compose.waitText("余额不足")
        assertTrue(st.withdrawals.none { it.userId == 1 })
        compose.onNodeWithText("500").performTextReplacement("50")
        // Two taps before the first answer: the balance holds both, yet one withdrawal is made
        val button = hasText("申请提现") and hasClickAction()
        // Scrolls the button into view so its node is laid out before its click action is read.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(button)
        // Takes the button's OnClick lambda so it can be called twice in one UI-thread block,
        // before the first request can answer.
        val submit = compose.onNode(button).fetchSemanticsNode().config[SemanticsActions.OnClick].action!!
        compose.runOnUiThread { submit(); submit() }
        waitFor { st.withdrawals.any { it.userId == 1 } }
        // Gives a possible second request time to arrive before the single() check below.
        settle(1_000)
        // single() fails if there are two withdrawals, so one 50 withdrawal and a balance lowered
        // by 50 prove the double tap took effect once.
        assertEquals(50.0, st.withdrawals.single { it.userId == 1 }.amount, 0.001)
        assertEquals(start - 50, st.user(1)!!.balance, 0.001)
    }

    /** Mine → 收款资料, on the WeChat tab. */
    private fun openWeChatWallet() {
        // Opens Mine, then 收款资料, then the 微信 tab once it has appeared.
        compose.openMine()
        compose.click("收款资料")
        compose.waitText("微信")
        compose.tap("微信")
    }

    @Test fun walletSavesAccountWithUploadedQrCode() {
        noPopup()
        val main = launchMain().activity()
        openWeChatWallet()
        compose.onNodeWithText("请输入真实姓名").performTextInput("李四")
        compose.onNodeWithText("请输入微信账号").performTextInput("wx_demo")
        compose.onNodeWithText("上传").performScrollTo().performClick()
        // Answers the image picker with three bytes named qr.png; the test then expects qrcode.jpg
        // to be shown.
        answerPicker(main, "qr.png", byteArrayOf(1, 2, 3))
        compose.waitText("qrcode.jpg")
        compose.click("保存")
        waitFor { st.wallets[1]?.get("wechat")?.account == "wx_demo" }
        val wallet = st.wallets[1]!!["wechat"]!!
        assertEquals("李四", wallet.realName)
        // Exactly one upload with scene wallets must exist, and the saved QR address must end with
        // that upload's id and file name.
        val upload = st.uploads.values.single { it.scene == "wallets" }
        assertTrue(wallet.qrcodeUrl.endsWith("/media/upload/${upload.id}/${upload.fileName}"))
    }

    @Test fun walletSavesPastedQrLinkAndShowsItsPreviewAgain() {
        noPopup()
        // The link is built from the solleren.api.url system property with any trailing slash
        // trimmed, so the joined path has one slash.
        val link = System.getProperty("solleren.api.url")!!.trimEnd('/') + "/media/cover/app/1.png"
        launchMain()
        openWeChatWallet()
        compose.onNodeWithText("请输入真实姓名").performTextInput("王五")
        compose.onNodeWithText("请输入微信账号").performTextInput("wx_link")
        compose.onNodeWithText("图片链接").performTextInput(link)
        compose.click("保存")
        waitFor { st.wallets[1]?.get("wechat")?.account == "wx_link" }
        assertEquals(link, st.wallets[1]!!["wechat"]!!.qrcodeUrl)
        // A fresh launch has to load the saved wallet again, showing the file name and its
        // preview.
        closeAll()
        launchMain()
        openWeChatWallet()
        compose.waitText("1.png")
        assertTrue(compose.onAllNodesWithContentDescription("收款码预览").fetchSemanticsNodes().isNotEmpty())
    }

    /** The Mine page's picture cards (no text node): 升级VIP (100 dp high), 转账充值 (160 dp), 好友推广 then 代理中心 (74 dp). */
    private fun promoteCard(index: Int, heightDp: Int = 74) {
        noPopup()
        compose.openMine()
        val clickables = compose.onAllNodes(hasClickAction())
        val nodes = clickables.fetchSemanticsNodes()
        val height = with(compose.density) { heightDp.dp.roundToPx() }
        val cards = nodes.indices.filter { nodes[it].size.height == height && SemanticsProperties.Text !in nodes[it].config }
        clickables[cards[index]].performClick()
    }

    @Test fun upgradeCardOpensVipRecharge() {
        launchMain()
        promoteCard(0, 100)
        compose.waitText("立即支付 ¥30.00")
    }

    @Test fun coinCardOpensCoinRecharge() {
        launchMain()
        promoteCard(0, 160)
        compose.waitText("立即支付 ¥10.00")
    }

    @Test fun promoteShareShowsCodeAndReferredUserAndCopiesLink() {
        launchMain()
        promoteCard(0)
        val code = st.user(1)!!.promotionCode
        compose.waitText("推广码：$code")
        compose.waitText("friend")
        compose.click("复制链接")
        // Reads the first item of the primary clip, which must be the share link ending in the
        // user's promotion code.
        val clip = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()
        assertEquals("https://solleren.example/?code=$code", clip)
    }

    @Test fun promoteRecordsListCommissionOfReferredUsersPaidOrder() {
        // User 4 creates and pays a ¥10.00 coin order; user 1 must then see a ¥1.00 commission on
        // that order in the promotion records.
        reset(); login("friend", "friend123")
        assertTrue(api { createCoinRechargeOrder(CoinCreateOrderRequest(4, 10.0, "alipay")) }.success)
        st.markPaid(st.orders.last { it.userId == 4 }.orderNo)
        reset(); login()
        launchMain()
        promoteCard(1)
        compose.waitText("+¥1.00")
        compose.waitText("金币充值 ¥10.00")
    }

    @Test fun popupClaimAddsCouponAndClosesThePopup() {
        launchMain()
        compose.openMine()
        compose.waitText("今日不再弹出")
        // Keeps user 1's coupons as they were before the claim, so the claim can be counted and
        // then undone.
        val before = st.userCoupons.filter { it.userId == 1 }
        compose.tap("领取")
        try {
            waitFor { st.userCoupons.count { it.userId == 1 } == before.size + 1 }
            // (Its move on to the activity centre runs where the compose test resumes the claim, on an
            // OkHttp thread, which navigation refuses; on a phone it runs on the main thread.)
            waitFor { !compose.has("今日不再弹出") }
        } finally {
            st.userCoupons.retainAll { it.userId != 1 || it in before }   // the pop-up's coupon may be claimed once
        }
    }

    @Test fun popupStaysAwayAfterNotToday() {
        launchMain().also {
            compose.openMine()
            compose.waitText("今日不再弹出")
            compose.tap("今日不再弹出")
            compose.tap("关闭")
            // Waits until the choice is recorded in st before closing, so the relaunch can read
            // it.
            waitFor { st.popupDisabled.any { p -> p.first == 1 } }
        }.close()
        launchMain()
        compose.openMine()
        // Gives the popup two seconds to appear before checking that it is absent.
        settle(2_000)
        assertTrue(compose.onAllNodesWithText("今日不再弹出").fetchSemanticsNodes().isEmpty())
    }
}
