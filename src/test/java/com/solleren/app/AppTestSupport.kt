package com.solleren.app

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultRegistry
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.solleren.app.network.ApiService
import com.solleren.app.network.RetrofitClient
import com.solleren.app.repository.UserRepository
import com.solleren.app.ui.auth.AuthViewModel
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.time.Duration
import java.time.LocalDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stub.Order
import stub.PromoteRec
import stub.StubServer
import stub.StubState

/*
 * Test support: the stub backend, a login through the app's own code, the app's activities launched.
 *
 * Recipe (why MoneyTest's waits for screen data timed out, and what fixes it):
 * 1. Robolectric's ConnectivityManager gives its active network no NET_CAPABILITY_INTERNET. The app's
 *    RetrofitClient cache interceptor then takes the phone for offline and sends every request that is
 *    not on its realtime list as "only-if-cached": OkHttp answers 504 (nothing cached) and the screens'
 *    loads (coin plans, VIP packages, payment methods, announcement, videos) fail quietly. The realtime
 *    endpoints (wallets, withdrawals) skip that branch, which is why only the withdraw test ran.
 *    [reset] gives the active network the INTERNET capability, as a phone that is online has.
 * 2. @Config(application = Application::class) skipped QiantaiApplication, so RetrofitClient.init (and
 *    ApiSpeedTester.init) ran only after the rule had started the activity. Run with the manifest's
 *    application (no application override) so the client is ready before the first activity.
 * 3. Compose's idle check does not wait for OkHttp threads: wait on the screen's text with waitUntil
 *    (or [waitFor] outside Compose), which runs Robolectric's paused main looper meanwhile.
 * 4. Close what a test started ([closeAll] in @After): activities left open keep Compose from idling in
 *    the next test classes of the same sandbox.
 * 5. The DataStore, RetrofitClient's token cache and MainActivity.hasShownAnnouncement live on between
 *    tests of one Robolectric sandbox: [reset] clears them before each test (the DataStore off the main
 *    thread while the main looper runs: runBlocking on the main thread sometimes hung there).
 * 6. Compose tests resume a screen's coroutines on the thread that resumes them (the test's effect
 *    dispatcher is unconfined), so after a Retrofit call they go on on OkHttp's threads, where a toast
 *    needs a Looper: [reset] gives those threads one, as the phone's main thread has.
 * Start the server in @BeforeClass ([server]) before anything touches AppConfig.
 */
val app: Application get() = ApplicationProvider.getApplicationContext()
val st: StubState get() = StubServer.state

fun server() { System.setProperty("solleren.api.url", StubServer.start()); StubServer.reset() }

fun reset(announcementShown: Boolean = true) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    RetrofitClient.clearAuthTokenCache()
    var cleared = false   // off the main thread, with the main looper running meanwhile (a blocking call here hung)
    Thread { runBlocking { UserRepository(app).clearUser() }; cleared = true }.start()
    waitFor { cleared }
    MainActivity.hasShownAnnouncement = announcementShown
    (RetrofitClient.okHttpClient.dispatcher.executorService as ThreadPoolExecutor).threadFactory =
        ThreadFactory { r -> Thread { Looper.prepare(); r.run() } }
}

/** Runs the main looper (and its clock) until [cond] holds. */
fun waitFor(ms: Long = 15_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** The app's own API call, off the main thread while the main looper runs. */
fun <T> api(call: suspend ApiService.() -> T): T {
    val result = CompletableFuture.supplyAsync { runBlocking { RetrofitClient.apiService.call() } }
    waitFor { result.isDone }
    return result.join()
}

/** Logs in as the app's login does (AuthViewModel.login against the server, then the stored user). */
fun login(username: String = "demo", password: String = "demo123") {
    var done = false
    AuthViewModel(app).login(username, password, null) { done = true }
    waitFor { done }
}

private val launched = mutableListOf<ActivityScenario<*>>()

fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { launched += it }

/** Closes what the test started: open activities keep Compose busy in later test classes of the sandbox. */
fun closeAll() { launched.forEach { runCatching { it.close() } }; launched.clear() }

fun launchMain(extras: Intent.() -> Unit = {}): ActivityScenario<MainActivity> =
    launch(Intent(app, MainActivity::class.java).apply(extras))

fun <A : Activity> ActivityScenario<A>.activity(): A { var a: A? = null; onActivity { a = it }; return a!! }

/** The system picker's answer: [bytes] as a file, handed to the launchers [activity] registered, as the system would. */
fun answerPicker(activity: ComponentActivity, name: String, bytes: ByteArray) {
    val file = File(activity.cacheDir, name).apply { writeBytes(bytes) }
    val registry = activity.activityResultRegistry
    val codes = ActivityResultRegistry::class.java.declaredFields.first { it.name.contains("rcToKey", true) }
        .apply { isAccessible = true }.get(registry) as Map<*, *>
    activity.runOnUiThread { codes.keys.forEach { registry.dispatchResult(it as Int, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file))) } }
}

/** The next activity [activity] starts (Robolectric only records it). */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    waitFor(30_000) { next = shadowOf(activity).nextStartedActivity; next != null }
    return next!!
}

/** As Android starts the app: the manifest's launcher activity, up to the intent the splash hands over. */
fun startFromLauncher(): Pair<ActivityScenario<Activity>, Intent> {
    val splash = launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    return splash to nextStarted(splash.activity())
}

/** Runs the main looper for [ms] of wall time. */
fun settle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10) }
}

fun ComposeTestRule.has(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

/** Taps the 我的 tab until the Mine page shows (the stored login reaches MainScreen a moment after start). */
fun ComposeTestRule.openMine() {
    repeat(20) {
        if (has("余额:")) return
        if (has("去登录")) tap("取消")
        tap("我的")
        settle(150)
    }
    error("Mine page not shown")
}

/** Waits until [text] shows, scrolling lazy lists to it when it lies below the fold. */
fun ComposeTestRule.waitText(text: String, ms: Long = 15_000) {
    val end = System.currentTimeMillis() + ms
    while (!has(text)) {
        val lists = onAllNodes(hasScrollToNodeAction())
        repeat(lists.fetchSemanticsNodes().size) { i -> runCatching { lists[i].performScrollToNode(hasText(text, substring = true)) } }
        if (has(text)) return
        if (System.currentTimeMillis() > end) throw AssertionError("\"$text\" not shown; the screen shows: ${texts()}")
        settle(100)
    }
}

/** Clicks the pay button once it is enabled (it waits for the stored user, package and payment method). */
fun ComposeTestRule.pay() {
    // The button lies below the fold of a lazy list that can scroll back while its data arrives.
    runCatching { waitFor { waitText("立即支付"); onAllNodes(hasText("立即支付", substring = true) and isEnabled()).fetchSemanticsNodes().isNotEmpty() } }
        .onFailure { throw AssertionError("pay disabled; user=${runBlocking { UserRepository(app).getCurrentUser().first() }}; screen: ${texts()}") }
    click("立即支付")
}

fun ComposeTestRule.click(text: String) { waitText(text); onNodeWithText(text, substring = true).performScrollTo().performClick() }

fun ComposeTestRule.tap(text: String) = onNodeWithText(text).performClick()

/** Every text on the screen, all windows (dialogs too). */
fun ComposeTestRule.texts(): List<String> =
    onAllNodes(hasText("", substring = true), useUnmergedTree = true).fetchSemanticsNodes()
        .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

fun screenshot(activity: Activity, file: File): File {
    val v = activity.window.decorView
    val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bmp))
    file.parentFile?.mkdirs()
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absoluteFile
}

/** What the billing provider's callback would do; only tests mark an order paid. */
fun StubState.markPaid(orderNo: String): Order {
    val o = orders.first { it.orderNo == orderNo }
    if (o.status == 1) return o
    o.status = 1; o.paidAt = now()
    val u = user(o.userId)!!
    if (o.orderType == "coin") addCoins(u, o.coinAmount, "recharge", "金币充值")
    else {
        val pkg = vipPackages.first { it.id == o.pkgId }
        val g = memberGroups.first { it.id == pkg.groupId }
        val from = if (level(u) == g.level) parseTime(u.memberExpiresAt)!! else LocalDateTime.now(clock)
        u.memberLevel = g.level
        u.memberExpiresAt = from.plusDays(pkg.days.toLong()).format(StubState.FMT)
        if (pkg.bonusAmount > 0) addCoins(u, pkg.bonusAmount, "recharge", "会员赠送金币")
    }
    userCoupons.firstOrNull { it.id == o.userCouponId }?.usedAt = now()
    user(u.referrerId)?.let { r ->
        val commission = Math.round(o.amount * settings.referralRate) / 100.0
        promoteRecords += PromoteRec(newId(), r.id, u.id, o.orderType, o.amount, commission, now())
        r.balance = Math.round((r.balance + commission) * 100) / 100.0
    }
    return o
}
