package com.taldavo.android.member.entities.hours

/**
 * One opening: from [open] to [close].
 */
class Period(val open: DayTime, val close: DayTime)
