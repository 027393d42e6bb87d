package com.solleren.app.ui.mine

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.solleren.app.*
import com.solleren.app.repository.UserRepository
import com.solleren.app.service.FloatingNotificationService
import com.solleren.app.ui.activity.CoinRechargeActivity
import com.solleren.app.ui.auth.AuthViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.Coupon
import stub.UserCoupon
import stub.Wallet

/** Money jobs (issue 9) from MainActivity's routes against the stub backend, logged in as demo. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    companion object { @BeforeClass @JvmStatic fun up() = server() }
    @get:Rule val compose = createEmptyComposeRule()
    @Before fun clean() { reset(); login() }

    @Test fun coinRechargeFromStartRouteCreatesUnpaidOrderThatOnlyTheTestPays() {
        val main = launchMain {
            putExtra("from_floating_notification", true)
            putExtra(FloatingNotificationService.EXTRA_START_ROUTE, "coin_recharge")
        }
        val next = nextStarted(main.activity())
        assertEquals(CoinRechargeActivity::class.java.name, next.component?.className)
        main.close()   // MainActivity's graph also starts at coin_recharge: keep one screen
        ActivityScenario.launch<CoinRechargeActivity>(next)
        compose.waitText("立即支付 ¥10.00")
        compose.click("立即支付")
        waitFor { st.orders.any { it.orderType == "coin" } }
        val order = st.orders.last { it.orderType == "coin" }
        assertEquals(0, order.status)
        st.markPaid(order.orderNo)
        AuthViewModel(app).refreshUser()
        waitFor { runBlocking { UserRepository(app).getCurrentUser().first()?.balance } == 110.0 }
    }

    @Test fun vipCouponChosenOnCouponSelectLowersOrderAmount() {
        launchMain { putExtra("navigate_to", "vip_recharge") }
        compose.waitText("立即支付 ¥30.00")
        compose.tap("优惠券")
        compose.waitText("满减5元券")
        compose.click("满减5元券")
        compose.click("确认")
        compose.waitText("立即支付 ¥25.00")
        compose.click("立即支付")
        waitFor { st.orders.any { it.orderType == "vip" } }
        val order = st.orders.last { it.orderType == "vip" }
        assertEquals(25.0, order.amount, 0.001)
        assertEquals(0, order.status)
    }

    @Test fun couponForAnotherPackageIsNotApplied() {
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
            assertTrue(compose.onAllNodesWithText("已优惠", substring = true).fetchSemanticsNodes().isEmpty())
        } finally {
            st.userCoupons.removeIf { it.id == 90 }; st.coupons.removeIf { it.id == 90 }
        }
    }

    @Test fun withdrawRefusedBelowMinimumAndAboveBalance() {
        st.wallets.getOrPut(1) { linkedMapOf() }["alipay"] = Wallet("张三", "a@b.c")
        launchMain()
        compose.openMine()
        compose.click("我要提现")
        compose.waitText("可提现余额")
        compose.onNodeWithText("请输入提现金额").performTextInput("10")
        compose.click("申请提现")
        compose.waitText("最低提现金额为")
        compose.onNodeWithText("10").performTextReplacement("500")
        compose.click("申请提现")
        compose.waitText("余额不足")
        assertTrue(st.withdrawals.none { it.userId == 1 })
    }

    @Test fun popupStaysAwayAfterNotToday() {
        launchMain().also {
            compose.openMine()
            compose.waitText("今日不再弹出")
            compose.tap("今日不再弹出")
            compose.tap("关闭")
            waitFor { st.popupDisabled.any { p -> p.first == 1 } }
        }.close()
        launchMain()
        compose.openMine()
        settle(2_000)
        assertTrue(compose.onAllNodesWithText("今日不再弹出").fetchSemanticsNodes().isEmpty())
    }
}
