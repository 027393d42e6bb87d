/*
 * Checks that AuthViewModel.changePassword turns down a blank current password, a confirmation
 * that differs from the new one, and a three-letter new password, each with its own message. Every
 * callback appends an (ok, message) pair, and the main looper is idled so any posted callbacks run
 * before the list is compared in call order.
 */
package com.solleren.app.ui.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangePasswordRulesTest {
    @Test
    fun blankMismatchedAndShortPasswordsAreRefusedBeforeAnyRequest() {
        val vm = AuthViewModel(ApplicationProvider.getApplicationContext<Application>())
        val results = mutableListOf<Pair<Boolean, String?>>()
        vm.changePassword(1, "", "abcdef", "abcdef") { ok, msg -> results += ok to msg }
        vm.changePassword(1, "old", "abcdef", "abcdeg") { ok, msg -> results += ok to msg }
        vm.changePassword(1, "old", "abc", "abc") { ok, msg -> results += ok to msg }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(
            listOf(false to "请填写完整的密码信息", false to "两次输入的新密码不一致", false to "新密码长度至少6位"),
            results
        )
    }
}
