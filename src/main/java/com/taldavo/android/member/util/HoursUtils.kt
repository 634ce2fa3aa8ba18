package com.taldavo.android.member.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.taldavo.android.member.R
import com.taldavo.android.member.entities.hours.OpeningHours
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * Calculates hours info
 */
object HoursUtils {

    /**
     * One hour in milliseconds (60 * 60 * 1000). A start or end strictly less than this far ahead
     * counts as "soon".
     */
    private const val SOON_RANGE = 3600000L // 1 hr

    /**
     * Represents the type of hours bucket (Open, Opening Soon, Closed, or Closing Soon).
     */
    enum class HoursBucket {
        Open,
        OpeningSoon,
        Closed,
        ClosingSoon
    }

    /**
     * Merges two buckets by priority Open > ClosingSoon > OpeningSoon > Closed. A null side yields
     * the other side unchanged.
     */
    private fun findBestHoursBucket(firstBucket: HoursBucket?, secondBucket: HoursBucket?): HoursBucket? {
        return if (firstBucket == null) {
            secondBucket
        } else if (secondBucket == null) {
            firstBucket
        } else if (firstBucket == HoursBucket.Open || secondBucket == HoursBucket.Open) {
            HoursBucket.Open
        } else if (firstBucket == HoursBucket.ClosingSoon || secondBucket == HoursBucket.ClosingSoon) {
            HoursBucket.ClosingSoon
        } else if (firstBucket == HoursBucket.OpeningSoon || secondBucket == HoursBucket.OpeningSoon) {
            HoursBucket.OpeningSoon
        } else if (firstBucket == HoursBucket.Closed || secondBucket == HoursBucket.Closed) {
            HoursBucket.Closed
        } else {
            null
        }
    }

    private fun getCloseTime(day: Int, hours: OpeningHours): Calendar? {
        return getCloseTimeFromStart(day, hours, getTodayCalendar())
    }

    /**
     * Returns the calendar object representing
     * the closing time based on hours and day passed in,
     * starting at the calendar object passed in.  null if not found.
     */
    @JvmStatic
    fun getCloseTimeFromStart(day: Int, hours: OpeningHours, startTime: Calendar): Calendar? {
        // The earliest close on [day] after startTime, whichever day its period opened on. [hours]
        // keeps its order.
        return hours.periods.filter { it.close.day == day }
            .mapNotNull { getDateFromString(it.close.time, startTime, day) }
            .filter { it.timeInMillis > startTime.timeInMillis }
            .minByOrNull { it.timeInMillis }
    }

    /**
     * Places an "HHmm" string on [time] moved forward 0 to 6 days to reach [day] (Sunday = 0). The
     * result is null unless the string has exactly four characters. Seconds and milliseconds of
     * [time] carry over. Non-digits make parseInt throw.
     */
    private fun getDateFromString(timeString: String?, time: Calendar, day: Int): Calendar? {
        val calendar = time.clone() as Calendar
        if (timeString != null && timeString.length == 4) {
            val hours = Integer.parseInt(timeString.substring(0, 2))
            val minutes = Integer.parseInt(timeString.substring(2, 4))
            // Example: [time] on a Friday (DAY_OF_WEEK 6) with day 1 gives 1 + 1 - 6 = -4, wrapped
            // to 3, landing on Monday.
            var daysToAdd = day + 1 - calendar.get(Calendar.DAY_OF_WEEK)
            while (daysToAdd < 0) {
                daysToAdd += 7
            }
            calendar.add(Calendar.DATE, daysToAdd)
            calendar.set(Calendar.HOUR_OF_DAY, hours)
            calendar.set(Calendar.MINUTE, minutes)
            return calendar
        }

        return null
    }

    /**
     * Returns the hours bucket for the [hours] object passed in, starting at [time].  If [hours] is null, returns null.
     */
    @JvmStatic
    fun getHoursBucket(hours: OpeningHours?, time: Calendar): HoursBucket? {
        if (hours == null) {
            return null
        }
        // Zero-based weekday (Sunday = 0), the numbering getDateFromString expects.
        val day = time.get(Calendar.DAY_OF_WEEK) - 1
        var bestBucket: HoursBucket? = null
        // Periods opening today, and those that opened yesterday and close on a later day. Each open
        // is placed on its own day, counted from yesterday, and each close on its own day after that.
        val yesterday = (day + 6) % 7
        val dayBefore = time.clone() as Calendar
        dayBefore.add(Calendar.DATE, -1)
        val periodsToday = hours.periods.filter { it.open.day == day || it.open.day == yesterday && it.close.day != yesterday }
        for (period in periodsToday) {
            val start = getDateFromString(period.open.time, dayBefore, period.open.day)
            val end = getDateFromString(period.close.time, start ?: time, period.close.day)
            val bucket = periodBucket(start, time, end)
            bestBucket = findBestHoursBucket(bucket, bestBucket)
            // Open has top priority, so no later period can change the result. bucket is Open
            // here, because an earlier Open would already have returned.
            if (bestBucket == HoursBucket.Open) {
                return bucket
            }
        }
        return bestBucket
    }

    /**
     * Returns the hours summary for the [hours] object passed in, coloring the status label when [formatAsHtml] is set.
     */
    @JvmStatic
    fun getHoursSummary(context: Context, hours: OpeningHours?, formatAsHtml: Boolean): Spannable? {
        if (hours == null) {
            return null
        }
        // today is a UTC calendar shifted by the device's current offset, so its fields read as
        // local wall-clock time. Example: at UTC-5, 14:00 UTC reads 09:00. Later formatting also
        // uses UTC, so the shift is not applied twice.
        val zone = TimeZone.getTimeZone("UTC")
        val today = Calendar.getInstance(zone)
        val timeZone = GregorianCalendar().timeZone
        val offset = timeZone.getOffset(today.time.time)
        today.add(Calendar.MILLISECOND, offset)

        val day = today.get(Calendar.DAY_OF_WEEK) - 1

        val openTime = getOpenTimeFromStart(day, hours, today)
        val nextOpenTime = getNextOpenTimeFromStart(day, hours, today)
        // An overnight period open now closes tomorrow.
        val closeTime = getCloseTimeFromStart(day, hours, today) ?: getCloseTimeFromStart((day + 1) % 7, hours, today)
        // No bucket, meaning no periods open today, yields no summary.
        val bucket = getHoursBucket(hours, today) ?: return null

        return when (bucket) {
            HoursBucket.Closed -> {
                // Closed needs a next opening, which any hours have.
                val timeString = getOpenTimeStr(context, nextOpenTime!!, zone, offset)
                val openTimeString =
                    context.getString(R.string.closed) + context.getString(R.string.opens_at, timeString)
                SpannableString(openTimeString)
            }
            HoursBucket.OpeningSoon -> {
                // Drops whole-hour minutes, so "9:00 AM" becomes "9 AM".
                val timeString = Utils.formatTime(context, openTime!!.time, zone)!!.replace(":00", "")
                val label = context.getString(R.string.opens_soon)
                val openTimeString = label + context.getString(R.string.time, timeString)
                val spannable = SpannableString(openTimeString)
                // Only the label prefix, 0 until label.length, is colored. The time after it keeps
                // the default color.
                if (formatAsHtml) {
                    spannable.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.pharmacy_closed
                            )
                        ), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                spannable
            }
            HoursBucket.Open -> {
                val closeTimeString =
                    Utils.formatTime(context, closeTime!!.time, zone)!!.replace(":00", "")
                val label = context.getString(R.string.open_now)
                val summary =
                    label + context.getString(
                        R.string.closes_at,
                        closeTimeString
                    )
                val spannable = SpannableString(summary)
                if (formatAsHtml) {
                    spannable.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                context,
                                R.color.color_green_text
                            )
                        ), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                spannable
            }
            HoursBucket.ClosingSoon -> {
                val closeTimeString =
                    Utils.formatTime(context, closeTime!!.time, zone)!!.replace(":00", "")
                val openTimeString = getOpenTimeStr(context, nextOpenTime!!, zone, offset)
                val label = context.getString(R.string.closing_soon)
                val summary =
                    label + context.getString(
                        R.string.closes_time_open_time,
                        closeTimeString,
                        openTimeString
                    )
                val spannable = SpannableString(summary)
                if (formatAsHtml) {
                    spannable.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.pharmacy_closed)),
                        0,
                        label.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                spannable
            }
        }
    }

    private fun getNextOpenTime(day: Int, hours: OpeningHours): Calendar? {
        val startTime = getCloseTime(day, hours) ?: getTodayCalendar()
        return getNextOpenTimeFromStart(day, hours, startTime)
    }

    /**
     * Returns the calendar object representing
     * the next opening time based on hours and day passed in,
     * starting at the calendar object passed in.  null if not found.
     */
    @JvmStatic
    fun getNextOpenTimeFromStart(day: Int, hours: OpeningHours, startTime: Calendar): Calendar? {
        var dayIter = day
        val nextOpenTime = startTime.clone() as Calendar
        // starting today
        val openTimeToday = getOpenTimeFromStart(dayIter, hours, nextOpenTime)
        // Today's opening counts only if it is strictly after startTime.
        if (openTimeToday != null && openTimeToday.timeInMillis > startTime.timeInMillis) {
            return openTimeToday
        }
        // move on to the following days, clearing minutes and seconds
        dayIter++
        nextOpenTime.set(Calendar.MINUTE, 0)
        nextOpenTime.set(Calendar.SECOND, 0)

        if (dayIter >= 7) {
            dayIter = 0
        }
        // Visits the other six days in order, wrapping 6 to 0, then [day] a week on. Null means no
        // day has an opening.
        while (dayIter != day) {
            val open = getOpenTimeFromStart(dayIter, hours, nextOpenTime)
            if (open != null) {
                return open
            }
            dayIter++
            if (dayIter >= 7) {
                dayIter = 0
            }
        }
        // From tomorrow, [day]'s opening lands seven days on.
        nextOpenTime.add(Calendar.DATE, 1)
        return getOpenTimeFromStart(day, hours, nextOpenTime)
    }

    private fun getOpenTime(day: Int, hours: OpeningHours): Calendar? {
        return getOpenTimeFromStart(day, hours, getTodayCalendar())
    }

    /**
     * Returns the calendar object representing
     * the opening time based on hours and day passed in,
     * starting at the calendar object passed in.  null if not found.
     */
    @JvmStatic
    fun getOpenTimeFromStart(day: Int, hours: OpeningHours, startTime: Calendar): Calendar? {
        val openTimeIter = startTime.clone() as Calendar
        val periods = hours.periods
        // Sorts hours.periods in place, so the caller's list is reordered as a side effect. The
        // sort makes the earliest opening on [day] after startTime the one returned.
        periods.sortWith(PeriodComparator())
        for (period in periods) {
            val open = period.open
            if (open != null && open.day == day) {
                getDateFromString(open.time, openTimeIter, day)?.let {
                    if (it.timeInMillis > startTime.timeInMillis) {
                        return it
                    }
                }
            }
        }
        return null
    }

    /**
     * Uses the "today" wording when timeCal falls on the same day and year as now shifted by
     * offset. Otherwise the weekday is included.
     */
    private fun getOpenTimeStr(context: Context, timeCal: Calendar, zone: TimeZone, offset: Int): String {
        val timeString: String
        val serverCal = timeCal.clone() as Calendar
        val correctedTimeCal = getTodayCalendar().clone() as Calendar
        correctedTimeCal.add(Calendar.MILLISECOND, offset)

        if (correctedTimeCal[Calendar.DAY_OF_YEAR] == serverCal[Calendar.DAY_OF_YEAR]
            && correctedTimeCal[Calendar.YEAR] == serverCal[Calendar.YEAR]
        ) {
            timeString =
                context.getString(R.string.time_today, Utils.formatTime(context, timeCal.time, zone)!!.replace(":00", ""))
        } else {
            timeString = Utils.formatTimeWithDOW(context, timeCal.time, zone)
        }

        return timeString
    }

    private fun getTodayCalendar(): Calendar {
        return Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    }

    /**
     * Outside the period, the result is OpeningSoon if start is less than an hour away, else
     * Closed. Inside it, the result is ClosingSoon if end is less than an hour away, else Open.
     * Example: at 8:15 a 9:00 start is 45 minutes ahead, so OpeningSoon. Exactly 60 minutes ahead
     * is still Closed.
     */
    private fun periodBucket(start: Calendar?, time: Calendar, end: Calendar?): HoursBucket {
        // Outside means start after time, no end, or end at or before time. && binds tighter than
        // ||, so start == time counts as inside while end == time does not. A null start with a
        // future end also counts as inside.
        if (start != null && start.timeInMillis > time.timeInMillis || end == null || end.timeInMillis <= time.timeInMillis) {
            if (start == null) {
                return HoursBucket.Closed
            } else {
                return if (start.timeInMillis - SOON_RANGE < time.timeInMillis && start.timeInMillis > time.timeInMillis) {
                    HoursBucket.OpeningSoon
                } else {
                    HoursBucket.Closed
                }
            }
        } else {
            return if (end.timeInMillis - SOON_RANGE < time.timeInMillis) {
                HoursBucket.ClosingSoon
            } else {
                HoursBucket.Open
            }
        }
    }
}
