package com.taldavo.android.member.entities.hours

/**
 * A place's weekly opening hours, one [Period] per opening.
 */
class OpeningHours(val periods: MutableList<Period> = mutableListOf())
