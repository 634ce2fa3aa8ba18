package com.taldavo.android.member.entities.hours

/**
 * A point in the week: [day] with Sunday = 0, [time] as "HHmm".
 */
class DayTime(val day: Int, val time: String)
