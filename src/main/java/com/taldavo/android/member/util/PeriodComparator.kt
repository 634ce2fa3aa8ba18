/*
 * Orders periods by opening day, then by opening time parsed as an integer, treating any null
 * period, open, day or time as zero.
 */
package com.taldavo.android.member.util

import com.taldavo.android.member.entities.hours.Period

/**
 * Sorts [Period] objects based on day/time
 */
class PeriodComparator : Comparator<Period> {
    override fun compare(o1: Period?, o2: Period?): Int {
        // Example: days 2 and 5 give -3; on the same day, 0900 and 1730 give -830.
        return if (o1?.open?.day != o2?.open?.day) {
            (o1?.open?.day ?: 0) - (o2?.open?.day ?: 0)
        } else {
            (o1?.open?.time?.toInt() ?: 0) - (o2?.open?.time?.toInt() ?: 0)
        }
    }
}
