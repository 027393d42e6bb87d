/*
 * Holds three ready-made composable lambdas, each drawing one outlined Material icon tinted with
 * the theme's onSurface color at 60% opacity and carrying a Chinese content description. Each is
 * built once through composableLambdaInstance with an integer key and tracking turned off. It is
 * then cast to the raw (Composer, Int) -> Unit type so callers can pass it wherever that function
 * type is expected.
 */
package com.solleren.app.ui.screens.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Silences the warning for the unchecked casts from the composableLambdaInstance result to
 * Function2 below.
 */
@Suppress("UNCHECKED_CAST")
object MineTopBarIcons {

    /**
     * Check-in icon with a calendar glyph, described as "check in".
     */
    internal val CheckinIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -1608589521,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Outlined.CalendarMonth,
                contentDescription = "签到",
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Headset icon described as "contact customer service".
     */
    internal val CustomerServiceIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1492548070,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Outlined.HeadsetMic,
                contentDescription = "联系客服",
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    ) as Function2<Composer, Int, Unit>

    /**
     * Gear icon described as "settings".
     */
    internal val SettingsIcon: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1685479271,
        false,
        @Composable {
            Icon(
                imageVector = Icons.Outlined.Settings,
                contentDescription = "设置",
                tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            )
        }
    ) as Function2<Composer, Int, Unit>

}
