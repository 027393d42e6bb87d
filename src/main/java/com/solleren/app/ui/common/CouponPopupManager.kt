/*
 * Shows a coupon offer dialog when the server reports one for a triggering event, and keeps
 * per-user records in SharedPreferences of a "not again today" opt-out and of per-event dismissal
 * windows. CouponPopupManager watches the navigation route and the events from CouponPopupBus, and
 * passes both to a check that uses its remembered MutableState holders. The tryCheck function
 * shows the full check: it applies the local opt-out and suppression records, throttles, calls the
 * API, and on a positive answer fills the holders so the dialog appears. Closing goes through
 * closeDialog, which writes the opt-out if requested and resets every holder. A successful claim
 * clears suppression, closes the dialog and navigates onward.
 */
package com.solleren.app.ui.common

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.solleren.app.data.CouponPopupCheckRequest
import com.solleren.app.data.CouponPopupCoupon
import com.solleren.app.network.RetrofitClient
import com.solleren.app.ui.auth.AuthViewModel
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * All opt-out and suppression keys live in this one private preferences file, and the user id is
 * embedded in each key so records for different accounts do not collide.
 */
private const val PREFS_NAME = "coupon_popup"
/**
 * Builds a zero-padded year-month-day string used as the day part of the opt-out key; any
 * exception yields an empty string, which callers treat as "no day known".
 */
private fun beijingYmd(): String {
    return runCatching {
        val now = Date()
        val local = TimeZone.getDefault()
        // Subtracts the device zone's current offset from the epoch time, then the next line adds
        // 8 hours (28,800,000 ms) before the value is read through an Asia/Shanghai calendar.
        val utcTime = now.time + local.getOffset(now.time) * -1
        val bjTime = utcTime + 8 * 60 * 60 * 1000
        val date = Date(bjTime)
        // Calendar.MONTH is zero-based, hence the +1 below; padding turns month 3 and day 7 into
        // "03" and "07".
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai")).apply { time = date }
        val y = cal.get(Calendar.YEAR)
        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        "${y}-${m.toString().padStart(2, '0')}-${d.toString().padStart(2, '0')}"
    }.getOrDefault("")
}

/**
 * The day is part of the key, so an opt-out stored under one day is simply not found once the
 * computed day changes. Old keys are never removed here.
 */
private fun disableTodayKey(userId: Int, ymd: String): String = "coupon_popup_disable_today_${userId}_$ymd"
private fun suppressKey(userId: Int, event: String): String = "coupon_popup_suppress_${userId}_$event"

private fun Context.prefs() = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

/**
 * Returns false for a non-positive user id or a blank day string, so in those cases the pop-up is
 * never blocked by the daily opt-out.
 */
private fun Context.isDisabledToday(userId: Int): Boolean {
    if (userId <= 0) return false
    val ymd = beijingYmd()
    if (ymd.isBlank()) return false
    // The flag is stored as the string "1"; a missing key reads back as the default and compares
    // unequal.
    return prefs().getString(disableTodayKey(userId, ymd), "") == "1"
}

private fun Context.markDisabledToday(userId: Int) {
    if (userId <= 0) return
    val ymd = beijingYmd()
    if (ymd.isBlank()) return
    prefs().edit().putString(disableTodayKey(userId, ymd), "1").apply()
}

/**
 * Suppression is stored as an absolute expiry time in epoch milliseconds, one key per user and
 * event name.
 */
private fun Context.isSuppressed(userId: Int, event: String): Boolean {
    if (userId <= 0) return false
    if (event.isBlank()) return false
    val until = prefs().getLong(suppressKey(userId, event), 0L)
    // A missing key reads as 0, which means not suppressed.
    if (until <= 0L) return false
    val now = System.currentTimeMillis()
    if (now < until) return true
    // An expired entry is deleted lazily on the first check after its expiry time, so stale keys
    // do not pile up for events that are checked again.
    prefs().edit().remove(suppressKey(userId, event)).apply()
    return false
}

/**
 * With the default of 10 minutes the expiry is now + 600,000 ms; the Long literal keeps the
 * multiplication from overflowing Int for large minute counts.
 */
private fun Context.markSuppressed(userId: Int, event: String, minutes: Int = 10) {
    if (userId <= 0) return
    if (event.isBlank()) return
    val until = System.currentTimeMillis() + minutes * 60_000L
    prefs().edit().putLong(suppressKey(userId, event), until).apply()
}

/**
 * Removes an event's suppression window immediately, whatever time remains on it; used after a
 * successful claim.
 */
internal fun clearSuppressed(context: Context, userId: Int, event: String) {
    if (userId <= 0) return
    if (event.isBlank()) return
    context.prefs().edit().remove(suppressKey(userId, event)).apply()
}

/**
 * Matches the route string exactly, so a route carrying arguments or a different name does not
 * count.
 */
private fun isMineRoute(route: String?): Boolean {
    if (route.isNullOrBlank()) return false
    return route == "mine" || route == "activity_center" || route == "checkin" || route == "bind_email"
}

/** Hides the dialog and resets its state; with [disableToday] the pop-up also stays away for the rest of the day. */
internal fun closeDialog(
    userId: Int,
    context: Context,
    scope: CoroutineScope,
    disableTodayState: MutableState<Boolean>,
    eventRefState: MutableState<String>,
    visibleState: MutableState<Boolean>,
    couponState: MutableState<CouponPopupCoupon?>,
    ttlSecondsState: MutableState<Int>,
    busyState: MutableState<Boolean>,
    disableToday: Boolean,
) {
    // The opt-out is written locally first and synchronously queued, then reported to the server
    // in a fire-and-forget coroutine whose failures are swallowed, so the local record stands even
    // if the call fails.
    if (userId > 0 && disableToday) {
        context.markDisabledToday(userId)
        scope.launch {
            try {
                RetrofitClient.apiService.couponPopupDisableToday()
            } catch (_: Exception) {
            }
        }
    }
    // The holders are reset so the next show starts clean: no coupon, zero time left, checkbox
    // cleared, not busy, and no current event.
    visibleState.value = false
    couponState.value = null
    ttlSecondsState.value = 0
    disableTodayState.value = false
    busyState.value = false
    eventRefState.value = ""
}

/** Asks the server whether [eventName] has a coupon to offer and shows the dialog when it has. */
internal fun tryCheck(
    userId: Int,
    context: Context,
    scope: CoroutineScope,
    visibleState: MutableState<Boolean>,
    fetchingState: MutableState<Boolean>,
    lastCheckAtState: MutableLongState,
    eventRefState: MutableState<String>,
    couponState: MutableState<CouponPopupCoupon?>,
    ttlSecondsState: MutableState<Int>,
    disableTodayState: MutableState<Boolean>,
    eventName: String,
) {
    // Each guard returns before any network work: no user, no event, a dialog already showing, a
    // check already running, the daily opt-out, or an active suppression window for this event.
    if (userId <= 0) return
    if (eventName.isBlank()) return
    if (visibleState.value) return
    if (fetchingState.value) return
    if (context.isDisabledToday(userId)) return
    if (context.isSuppressed(userId, eventName)) return

    // Throttle checks to at most one per 1.5 seconds
    val now = System.currentTimeMillis()
    // Example: a last check at 10,000 ms and now at 11,200 ms gives 1,200 < 1,500, so the call is
    // dropped. The stamp is updated before the request, so a failed request still counts toward
    // the throttle.
    if (now - lastCheckAtState.longValue < 1500L) return
    lastCheckAtState.longValue = now

    // fetchingState is raised inside the coroutine and lowered in finally, so it drops back to
    // false after success, a "no show" answer or an exception.
    scope.launch {
        try {
            fetchingState.value = true
            val resp = RetrofitClient.apiService.couponPopupCheck(CouponPopupCheckRequest(eventName))
            // All three conditions must hold: a successful response, show explicitly true (null
            // counts as false), and a coupon with an id above 0.
            if (resp.success && resp.show == true && (resp.coupon?.id ?: 0) > 0) {
                eventRefState.value = eventName
                couponState.value = resp.coupon
                // A missing ttl becomes 0, which the dialog shows as "00:00".
                ttlSecondsState.value = resp.ttlSeconds ?: 0
                disableTodayState.value = false
                // The event is recorded before the dialog is shown so that closing can suppress
                // exactly this event.
                visibleState.value = true
            }
        } catch (_: Exception) {
        } finally {
            fetchingState.value = false
        }
    }
}

/**
 * Observes the signed-in user and the current route and triggers coupon checks. It holds the
 * dialog's state in remembered holders and renders CouponPopupDialog while the visible flag is
 * set. A user id of 0 (no user) disables all checks.
 */
@Composable
fun CouponPopupManager(
    navController: NavHostController,
    authViewModel: AuthViewModel,
    onNavigateToActivityCenter: () -> Unit
) {
    val context = LocalContext.current
    // A null user maps to id 0, which every helper treats as "no user".
    val currentUser by authViewModel.currentUser.collectAsState(initial = null)
    val userId = currentUser?.id ?: 0
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = backStackEntry?.destination?.route

    val scope = rememberCoroutineScope()

    // The holders themselves are passed to closeDialog and the check helpers, so writes there
    // recompose this function. The delegated vals below only read them.
    val visibleState = remember { mutableStateOf(false) }
    val couponState = remember { mutableStateOf<CouponPopupCoupon?>(null) }
    val ttlSecondsState = remember { mutableStateOf(0) }
    val disableTodayState = remember { mutableStateOf(false) }
    val busyState = remember { mutableStateOf(false) }
    val dialogVisible by visibleState
    val coupon by couponState
    val ttlSeconds by ttlSecondsState
    var disableToday by disableTodayState
    var busy by busyState

    // The current event, the in-flight flag and the throttle timestamp are kept across
    // recompositions but are not saved across process death.
    val eventRefState = remember { mutableStateOf("") }
    val fetchingState = remember { mutableStateOf(false) }
    val lastCheckAtState = remember { mutableLongStateOf(0L) }
    val currentEvent by eventRefState

    // The current event is read before closeDialog runs, because closeDialog clears eventRefState.
    fun closeForUser(suppress: Boolean) {
        if (suppress) {
            val ev = currentEvent
            if (userId > 0 && ev.isNotBlank()) {
                // A 10-minute suppression applies only to the event that opened this dialog; other
                // events can still show a pop-up.
                context.markSuppressed(userId, ev, minutes = 10)
            }
        }
        // The checkbox value is passed as disableToday, so ticking it and then closing or claiming
        // also writes the daily opt-out.
        closeDialog(userId, context, scope, disableTodayState, eventRefState, visibleState, couponState, ttlSecondsState, busyState, disableToday)
    }

    // Route and bus triggers both go through this one function with the same remembered holders,
    // so they share the throttle and the in-flight flag.
    suspend fun tryCheck(event: String) = couponPopupEventCheck(
        userId, context, scope, visibleState, fetchingState, lastCheckAtState, eventRefState, couponState, ttlSecondsState, disableTodayState, event
    )

    // Restarts whenever the route or the user changes. dialogVisible is the value at launch time,
    // so a dialog already open stops this trigger.
    LaunchedEffect(currentRoute, userId) {
        if (userId <= 0) return@LaunchedEffect
        if (dialogVisible) return@LaunchedEffect

        if (!isMineRoute(currentRoute)) {
            return@LaunchedEffect
        }

        // Every matching route reports the same event name, so moving between these screens reuses
        // one suppression key.
        tryCheck("user_center")
    }

    // Keyed only on the user, so the collection restarts when the account changes. collectLatest
    // cancels a still-running handler when a newer event arrives.
    LaunchedEffect(userId) {
        if (userId <= 0) return@LaunchedEffect
        CouponPopupBus.eventsFlow().collectLatest { event ->
            tryCheck(event)
        }
    }

    // The dialog exists in the composition only while the visible flag is set; closing removes it,
    // and its countdown effect is cancelled with it.
    if (dialogVisible) {
        CouponPopupDialog(
            title = "领取优惠",
            coupon = coupon,
            ttlSeconds = ttlSeconds,
            disableToday = disableToday,
            busy = busy,
            onDisableTodayChange = { disableToday = it },
            onClose = { closeForUser(suppress = true) },
            onClaim = {
                val cp = coupon
                val cid = cp?.id ?: 0
                if (cp == null || cid <= 0) {
                    // A missing coupon or a non-positive id cannot be claimed, so the dialog
                    // closes as if dismissed, including the suppression window.
                    closeForUser(suppress = true)
                    return@CouponPopupDialog
                }
                if (busy) return@CouponPopupDialog
                scope.launch {
                    // busy disables both buttons in the dialog. The guard just above drops extra
                    // taps that arrive while a claim is running.
                    busy = true
                    try {
                        // The claim is sent with the coupon's id only.
                        val resp = RetrofitClient.apiService.couponPopupClaim(com.solleren.app.data.CouponPopupClaimRequest(cid))
                        if (resp.success) {
                            android.widget.Toast.makeText(context, resp.message ?: "领取成功", android.widget.Toast.LENGTH_SHORT).show()
                            // The suppression is cleared explicitly and the close below passes
                            // suppress = false, so a claimed event leaves no suppression window.
                            clearSuppressed(context, userId, currentEvent)
                            closeForUser(suppress = false)
                            // Navigation follows the close, so the dialog state is already reset
                            // when the next screen appears.
                            onNavigateToActivityCenter()
                        } else {
                            // On a failed claim the dialog stays open for another try; the server
                            // message is shown, or a fallback text if none.
                            android.widget.Toast.makeText(context, resp.message ?: "领取失败", android.widget.Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Network and other exceptions are turned into a user-facing message and
                        // also leave the dialog open.
                        android.widget.Toast.makeText(context, NetworkErrorHandler.getErrorMessage(e), android.widget.Toast.LENGTH_SHORT).show()
                    } finally {
                        // Runs after every outcome. On success closeDialog has already cleared
                        // busy, so this only matters for the failure paths.
                        busy = false
                    }
                }
            }
        )
    }
}

/**
 * Draws the dim full-screen overlay with a card holding the coupon name, its display text, a mm:ss
 * countdown, a "not again today" checkbox, and close and claim buttons. It only reports user
 * actions through callbacks and owns no state except the countdown.
 */
@Composable
private fun CouponPopupDialog(
    title: String,
    coupon: CouponPopupCoupon?,
    ttlSeconds: Int,
    disableToday: Boolean,
    busy: Boolean,
    onDisableTodayChange: (Boolean) -> Unit,
    onClose: () -> Unit,
    onClaim: () -> Unit
) {
    var leftSec by remember { mutableStateOf(0) }
    // Restarts whenever ttlSeconds changes and ticks once per second down to 0. A negative ttl is
    // clamped to 0, so the loop never starts.
    LaunchedEffect(ttlSeconds) {
        leftSec = ttlSeconds.coerceAtLeast(0)
        while (leftSec > 0) {
            delay(1000)
            leftSec = (leftSec - 1).coerceAtLeast(0)
        }
    }

    // Example: 125 seconds left gives 125 / 60 = 2 and 125 % 60 = 5, shown as "02:05". Values of
    // 6,000 seconds or more show three or more minute digits.
    val mm = (leftSec / 60).toString().padStart(2, '0')
    val ss = (leftSec % 60).toString().padStart(2, '0')
    val timeText = "$mm:$ss"

    // Gradient brush applied to the large discount text below.
    val gold = Brush.linearGradient(
        colors = listOf(
            Color(0xFFF472B6),
            Color(0xFFEC4899),
            Color(0xFFDB2777)
        )
    )

    // Back presses and outside taps call onClose, the same path as the close button, so they also
    // start the suppression window. Platform default width is off so the overlay can fill the
    // screen.
    Dialog(onDismissRequest = onClose, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
                .padding(16.dp),
            contentAlignment = Alignment.Center
        ) {
            // The border is given the same corner shape as the clip so its outline follows the
            // rounded card.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(
                        Brush.linearGradient(
                            colors = listOf(
                                Color(0xF21E1E2D),
                                Color(0xF2141423)
                            )
                        )
                    )
                    .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(24.dp))
            ) {
                Column {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 14.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text("🎁", fontSize = 18.sp)
                            Spacer(Modifier.width(6.dp))
                            Text(
                                text = title,
                                color = Color(0xFFF5F5F5),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Black
                            )
                        }
                    }
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color.White.copy(alpha = 0.08f))
                    )

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = coupon?.name ?: "优惠券",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(8.dp))
                        // A missing display text renders as an empty line, which keeps the spacing
                        // stable.
                        Text(
                            text = coupon?.displayText ?: "",
                            textAlign = TextAlign.Center,
                            style = TextStyle(
                                brush = gold,
                                fontSize = 30.sp,
                                fontWeight = FontWeight.Black
                            )
                        )

                        Spacer(Modifier.height(14.dp))
                        Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color.White.copy(alpha = 0.05f))
                                .padding(horizontal = 14.dp, vertical = 10.dp)
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "⏰ 倒计时",
                                    color = Color.White.copy(alpha = 0.6f),
                                    fontSize = 13.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                                Text(
                                    text = timeText,
                                    color = Color(0xFFFBBF24),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Black,
                                    fontFamily = FontFamily.Monospace
                                )
                            }
                        }

                        Spacer(Modifier.height(14.dp))
                        // Tapping anywhere in the row toggles the value; the checkbox itself
                        // reports its new value directly.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable { onDisableTodayChange(!disableToday) },
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Checkbox(
                                checked = disableToday,
                                onCheckedChange = { onDisableTodayChange(it) },
                                modifier = Modifier.size(18.dp),
                                colors = CheckboxDefaults.colors(
                                    checkedColor = Color(0xFFF163AC),
                                    uncheckedColor = Color.White.copy(alpha = 0.7f),
                                    checkmarkColor = Color(0xFF0B0B0B)
                                )
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = "今日不再弹出",
                                color = Color.White.copy(alpha = 0.82f),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Black
                            )
                        }

                        Spacer(Modifier.height(18.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The close surface is only clickable while no claim is running,
                            // matching the enabled state of the claim button.
                            Surface(
                                modifier = Modifier
                                    .weight(1f)
                                    .height(46.dp)
                                    .border(1.dp, Color.White.copy(alpha = 0.14f), RoundedCornerShape(14.dp))
                                    .clickable(enabled = !busy, onClick = onClose),
                                shape = RoundedCornerShape(14.dp),
                                color = Color.White.copy(alpha = 0.05f)
                            ) {
                                Box(contentAlignment = Alignment.Center) {
                                    Text(
                                        text = "关闭",
                                        color = Color.White.copy(alpha = 0.85f),
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Black
                                    )
                                }
                            }

                            // Clicks go straight to onClaim, which does its own coupon validation
                            // and busy check.
                            Button(
                                onClick = onClaim,
                                modifier = Modifier
                                    .weight(1f)
                                    .height(46.dp),
                                enabled = !busy,
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFFEC4899),
                                    contentColor = Color.White
                                )
                            ) {
                                Text(
                                    text = "领取",
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Black
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
