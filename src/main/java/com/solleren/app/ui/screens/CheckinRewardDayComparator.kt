/*
 * Orders check-in rewards by ascending dayNumber, for sorting reward lists by day.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.api.CheckinReward

class CheckinRewardDayComparator : Comparator<CheckinReward> {
    override fun compare(a: CheckinReward, b: CheckinReward): Int {
        return compareValues(a.dayNumber, b.dayNumber)
    }
}
