/*
 * Sorts unlock records by largest unlockedAt first: the swapped arguments put 5 before 3.
 */
package com.solleren.app.ui.screens

import com.solleren.app.data.model.UnlockRecord

import java.util.Comparator

private class UnlockedAtDescending : Comparator<UnlockRecord> {
    override fun compare(first: UnlockRecord, second: UnlockRecord): Int {
        return compareValues(second.unlockedAt, first.unlockedAt)
    }
}
