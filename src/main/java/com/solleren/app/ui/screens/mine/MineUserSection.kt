/*
 * Draws the user header row of the "mine" screen: an avatar placeholder, then a name line and a
 * status line. MineUserSection chooses what to show from isLoggedIn and user, and asks
 * getMemberStatusText for the status line. Both functions run the same expiry check on
 * memberExpiresAt, so the member tag and the status text agree on whether a membership has lapsed.
 * The whole row acts as a login button only while the user is logged out.
 */
package com.solleren.app.ui.screens.mine

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solleren.app.R
import com.solleren.app.data.model.User
import java.time.LocalDate

/**
 * Stateless composable that shows whatever it is passed. A logged-in state with a null user shows
 * an empty name and the login tip, with no tag and no coin count.
 */
@Composable
fun MineUserSection(
    isLoggedIn: Boolean,
    user: User?,
    onLoginClick: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .clickable(enabled = !isLoggedIn, onClick = onLoginClick)
                .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 头像
        Box(
            modifier =
                Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Purely decorative, so the icon gives no content description to accessibility
            // services.
            Icon(
                imageVector = Icons.Default.Person,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
        }
        Spacer(Modifier.width(12.dp))
        // 用户名+会员标签+铜钱
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When logged in, the username is shown, or an empty string if user is null. When
                // logged out, the localized login prompt is shown.
                val userName = if (isLoggedIn) user?.username ?: "" else stringResource(R.string.click_login)
                Text(
                    userName,
                    style =
                        MaterialTheme.typography.bodyLarge.copy(
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // The member tag and coin count need a non-null user, so both are skipped for a
                // logged-in state whose user is null.
                if (isLoggedIn && user != null) {
                    // 只有非过期且为正式会员才显示会员标签
                    val isExpired =
                        run {
                            // Only paid levels (memberLevel > 0) with a non-empty expiry string
                            // are checked. Any other user counts as not expired.
                            if (user.memberLevel > 0 && !user.memberExpiresAt.isNullOrEmpty()) {
                                try {
                                    // A timestamp such as "<date>T<time>" is cut down to its date
                                    // part so that LocalDate.parse, which expects ISO yyyy-MM-dd,
                                    // can read it.
                                    val expiryRaw =
                                        if (user.memberExpiresAt?.contains('T') == true) {
                                            user.memberExpiresAt.substringBefore('T')
                                        } else {
                                            user.memberExpiresAt
                                        }
                                    val expiryDate = LocalDate.parse(expiryRaw)
                                    // The comparison is strict, so a membership that expires today
                                    // still counts as active.
                                    expiryDate.isBefore(LocalDate.now())
                                } catch (e: Exception) {
                                    // An expiry string that cannot be parsed counts as not
                                    // expired, so the tag still shows.
                                    false
                                }
                            } else {
                                false
                            }
                        }
                    // 会员标签动态显示（memberGroupName优先，为 null 时按 memberLevel 兜底：memberLevel=1为VIP）
                    if (!isExpired && user.memberLevel > 0) {
                        // memberGroupName takes precedence. Without it, level 1 falls back to
                        // "VIP", while level 2 and higher levels get an empty string.
                        val tagText =
                            user.memberGroupName ?: when (user.memberLevel) {
                                1 -> "VIP"
                                2 -> ""
                                else -> ""
                            }
                        // An empty tag text means no tag and no leading spacer are drawn.
                        if (tagText.isNotEmpty()) {
                            Spacer(Modifier.width(8.dp))
                            // The tag style depends only on memberLevel, not on where the text
                            // came from. A group name shown for level 2 uses the dark style, and
                            // every other level uses the orange one.
                            if (user.memberLevel == 2) {
                                // 等级 2：深色底金色字标签
                                Box(
                                    modifier =
                                        Modifier
                                            .background(Color(0xFF111827), RoundedCornerShape(999.dp))
                                            .padding(horizontal = 8.dp, vertical = 2.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        tagText,
                                        color = Color(0xFFFBBF24),
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        letterSpacing = 0.2.sp,
                                    )
                                }
                            } else {
                                // 其他等级：橙色底白字标签
                                Box(
                                    modifier =
                                        Modifier
                                            .background(Color(0xFFF59E0B), RoundedCornerShape(999.dp))
                                            .padding(horizontal = 8.dp, vertical = 2.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Text(
                                        tagText,
                                        color = Color.White,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.ExtraBold,
                                        letterSpacing = 0.2.sp,
                                    )
                                }
                            }
                        }
                    }
                    // The coin count follows the tag, or follows the name directly when no tag is
                    // drawn.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "${user.coins}",
                        style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                }
            }
            // The status line is always shown. It holds member or registration info when logged
            // in, and the login tip otherwise.
            Spacer(Modifier.height(4.dp))
            // 会员到期/注册时间动态显示
            Text(
                text =
                    if (isLoggedIn && user != null) {
                        // The helper can return an empty string, which leaves this line blank but
                        // still takes up its height.
                        getMemberStatusText(user)
                    } else {
                        stringResource(R.string.login_tip)
                    },
                style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
            )
        }
    }
}

/**
 * Builds the status line. It shows the membership expiry date while the membership is active, then
 * falls back to the registration date, and finally to an empty string. This expiry check repeats
 * the one in MineUserSection and must be kept in step with it.
 */
private fun getMemberStatusText(user: User): String {
    // 如果已过期，显示注册日期
    val isExpired =
        run {
            // Same rule as the composable: only paid levels with a non-empty expiry are checked,
            // and parse failures count as still active.
            if (user.memberLevel > 0 && !user.memberExpiresAt.isNullOrEmpty()) {
                try {
                    val expiryRaw =
                        if (user.memberExpiresAt?.contains('T') == true) {
                            user.memberExpiresAt.substringBefore('T')
                        } else {
                            user.memberExpiresAt
                        }
                    val expiryDate = LocalDate.parse(expiryRaw)
                    expiryDate.isBefore(LocalDate.now())
                } catch (e: Exception) {
                    false
                }
            } else {
                false
            }
        }

    // 1. 有正式会员到期日且未过期，显示会员到期
    if (user.memberLevel > 0 && !user.memberExpiresAt.isNullOrEmpty() && !isExpired) {
        // 提取 'T' 之前的日期部分
        val datePart =
            if (user.memberExpiresAt.contains('T')) {
                // Strips any time part, the same way the expiry check does, so the date text
                // matches the date that was checked.
                user.memberExpiresAt.substringBefore('T')
            } else {
                user.memberExpiresAt
            }
        // 拆分出年月日并拼接；不是三段时改用注册时间
        try {
            // Splits the date part and expects exactly three pieces: year, month and day.
            val parts = datePart.split(*charArrayOf())
            // If there are not exactly three pieces, this branch does not return. Control falls
            // through to the registration-date branch below.
            if (parts.size == 3) {
                val year = parts[0]
                // toIntOrNull drops leading zeros, so "07" becomes 7. A non-numeric month or day
                // becomes 1.
                val month = parts[1].toIntOrNull() ?: 1
                val day = parts[2].toIntOrNull() ?: 1
                // The year is kept as the raw string, and month and day are added as plain
                // integers.
                return "$year$month$day"
            }
        } catch (_: Exception) {
            // Any exception while building the text returns the raw memberExpiresAt string
            // instead.
            return user.memberExpiresAt
        }
    }
    // 2. 兜底：显示注册时间
    if (!user.createdAt.isNullOrEmpty()) {
        // 提取 'T' 之前的日期部分
        val datePart =
            if (user.createdAt.contains('T')) {
                // The registration timestamp gets the same handling: any time part after 'T' is
                // removed.
                user.createdAt.substringBefore('T')
            } else {
                user.createdAt
            }
        // 拆分出年月日并拼接
        try {
            // A registration date that does not split into three pieces returns nothing here and
            // falls through to the empty result.
            val parts = datePart.split(*charArrayOf())
            if (parts.size == 3) {
                val year = parts[0]
                val month = parts[1].toIntOrNull() ?: 1
                val day = parts[2].toIntOrNull() ?: 1
                // Uses the same assembly as the expiry branch: raw year, then month and day with
                // leading zeros removed.
                return "$year$month$day"
            }
        } catch (_: Exception) {}
    }
    // Reached when there is no active membership and no usable registration date. The composable
    // then shows a blank status line.
    return ""
}
