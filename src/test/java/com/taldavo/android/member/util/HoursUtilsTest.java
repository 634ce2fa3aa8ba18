/*
 * Checks HoursUtils on weekly OpeningHours built from periods of an open DayTime and a close
 * DayTime. Days are numbered 0 for Sunday to 6 for Saturday, and times are four-digit HHmm
 * strings. The bucket and next-opening tests pass fixed calendars. The summary tests instead move
 * the JVM's default time zone with clock so that "now" reads a chosen wall time; the @After hook
 * restores the zone.
 */
package com.taldavo.android.member.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldavo.android.member.entities.hours.DayTime;
import com.taldavo.android.member.entities.hours.OpeningHours;
import com.taldavo.android.member.entities.hours.Period;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pharmacy opening hours: buckets, next opening and the one-line summary.
 */
@RunWith(RobolectricTestRunner.class)
public class HoursUtilsTest {

    /**
     * Captured when the test instance is made, before any test changes the zone.
     */
    private final TimeZone defaultZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, a shifted zone would leak into later tests in the same JVM.
        TimeZone.setDefault(defaultZone);
    }

    private static Period period(int openDay, String open, int closeDay, String close) {
        return new Period(new DayTime(openDay, open), new DayTime(closeDay, close));
    }

    private static OpeningHours hours(Period... periods) {
        // Each OpeningHours gets its own fresh ArrayList.
        return new OpeningHours(new ArrayList<>(Arrays.asList(periods)));
    }

    /** 2024-06-03 is a Monday (day 1). */
    private static Calendar monday(int hour, int minute) {
        // The time is in the default zone, and Calendar.JUNE is the zero-based month constant.
        return new GregorianCalendar(2024, Calendar.JUNE, 3, hour, minute);
    }

    /** Sets a default zone whose wall clock reads hour:minute now, and answers its weekday (Sunday = 0). */
    private static int clock(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Milliseconds since UTC midnight, seconds and millis included, so the local clock lands
        // exactly on hour:minute.
        int sinceMidnight = ((utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)) * 60
                + utc.get(Calendar.SECOND)) * 1000 + utc.get(Calendar.MILLISECOND);
        // Example: if UTC reads 15:00:00.000 and clock(12, 0) is called, the offset is 43,200,000
        // − 54,000,000 = −10,800,000 ms, a zone three hours behind UTC whose clock reads 12:00.
        // Offsets stay within a day either way.
        TimeZone.setDefault(new SimpleTimeZone((hour * 60 + minute) * 60000 - sinceMidnight, "Clock"));
        // The weekday is read in the new zone because near midnight it can differ from UTC's.
        // DAY_OF_WEEK counts Sunday as 1, so subtracting 1 matches the 0-based day numbers.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    private static String summary(Period... periods) {
        // Whatever the summary returns is compared by its string form.
        return String.valueOf(HoursUtils.getHoursSummary(RuntimeEnvironment.getApplication(), hours(periods), true));
    }

    @Test
    public void summaryReadsForEachBucket() {
        int day = clock(12, 0);
        // At noon inside 9–17 the summary says open; a whole-hour time prints without minutes, as
        // 5 PM.
        assertEquals("Open now · Closes 5 PM", summary(period(day, "0900", day, "1700")));
        // An opening 30 minutes ahead counts as soon and keeps its minutes, 12:30 PM.
        assertEquals("Opens soon · 12:30 PM", summary(period(day, "1230", day, "1700")));
        // Three hours ahead is no longer soon: closed, opening today.
        assertEquals("Closed · Opens today 3 PM", summary(period(day, "1500", day, "1700")));
        // The array starts at Mon, so indexing by today's number gives tomorrow's name: Sunday 0
        // gives Mon and Saturday 6 gives Sun.
        String tomorrow = new String[] {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"}[day];
        // Closing 30 minutes from now counts as soon. The next opening, on another day, prints as
        // 9:00 AM with its minutes, unlike the same-day 3 PM above. (day + 1) % 7 wraps Saturday
        // to Sunday.
        assertEquals("Closing soon · Closes 12:30 PM · Opens " + tomorrow + " 9:00 AM", summary(
                period(day, "0900", day, "1230"), period((day + 1) % 7, "0900", (day + 1) % 7, "1700")));
    }

    @Test
    public void bucketsAroundOpeningAndClosing() {
        // Only Monday has a period, despite the name.
        OpeningHours daily = hours(period(1, "0900", 1, "1700"));
        // 8:00 is 60 minutes before opening and still Closed, while 8:15, 45 minutes before, is
        // OpeningSoon.
        assertEquals(HoursUtils.HoursBucket.Closed, HoursUtils.getHoursBucket(daily, monday(8, 0)));
        assertEquals(HoursUtils.HoursBucket.OpeningSoon, HoursUtils.getHoursBucket(daily, monday(8, 15)));
        assertEquals(HoursUtils.HoursBucket.Open, HoursUtils.getHoursBucket(daily, monday(9, 0)));
        // 16:00, exactly an hour before closing, is still Open; 16:01 turns ClosingSoon.
        assertEquals(HoursUtils.HoursBucket.Open, HoursUtils.getHoursBucket(daily, monday(16, 0)));
        assertEquals(HoursUtils.HoursBucket.ClosingSoon, HoursUtils.getHoursBucket(daily, monday(16, 1)));
        // Nothing opens on Tuesday.
        assertNull(HoursUtils.getHoursBucket(daily, new GregorianCalendar(2024, Calendar.JUNE, 4, 12, 0)));
    }

    @Test
    public void nextOpeningIsFoundAndPeriodsSortByDayThenTime() {
        List<Period> week = new ArrayList<>();
        // Added from Saturday down to Sunday so the list starts in reverse order; Tuesday's main
        // period opens at 10:00.
        for (int day = 6; day >= 0; day--) {
            week.add(period(day, day == 2 ? "1000" : "0900", day, "1700"));
        }
        // An earlier Tuesday period is appended last, out of order.
        week.add(period(2, "0800", 2, "0930"));
        OpeningHours hours = new OpeningHours(week);
        // From Monday 18:00, after Monday has closed, the next opening is Tuesday's 08:00 period,
        // though it came last in the list.
        Calendar next = HoursUtils.getNextOpenTimeFromStart(1, hours, monday(18, 0));
        assertEquals(Calendar.TUESDAY, next.get(Calendar.DAY_OF_WEEK));
        assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
        // The caller's list is sorted in place: by day, then by open time as a number.
        assertEquals("0800", hours.getPeriods().get(2).getOpen().getTime());
        assertEquals("1000", hours.getPeriods().get(3).getOpen().getTime());
        assertEquals(6, hours.getPeriods().get(7).getOpen().getDay());
    }

    @Test
    public void overnightAndOnceAWeekOpenings() {
        // Tuesday 22:00 to Wednesday 02:00, then Wednesday 09:00-17:00.
        OpeningHours overnight = hours(period(2, "2200", 3, "0200"), period(3, "0900", 3, "1700"));
        // This calendar falls on a Tuesday, and 23:20 lies inside the 22:00–02:00 period with more
        // than two hours left.
        assertEquals(HoursUtils.HoursBucket.Open,
                HoursUtils.getHoursBucket(overnight, new GregorianCalendar(2025, Calendar.MARCH, 11, 23, 20)));
        // On Wednesday at 1:30, half an hour before 2:00, the period that opened the day before
        // still counts and is closing soon.
        assertEquals(HoursUtils.HoursBucket.ClosingSoon,
                HoursUtils.getHoursBucket(overnight, new GregorianCalendar(2025, Calendar.MARCH, 12, 1, 30)));
        int day = clock(23, 20);
        // (day + 1) % 7 lets the overnight period end on the next day, Saturday wrapping to
        // Sunday.
        assertEquals("Open now · Closes 2 AM", summary(period(day, "2200", (day + 1) % 7, "0200")));
        day = clock(1, 30);
        assertEquals("Closing soon · Closes 2 AM · Opens today 9 AM",
                summary(period((day + 6) % 7, "2200", day, "0200"), period(day, "0900", day, "1700")));
        day = clock(14, 40);
        // This array starts at Sun, so the index gives today's name. At 14:40, today's 06:00–10:00
        // period is over, so its next opening is a week away and prints by weekday name instead of
        // "today".
        String weekday = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[day];
        assertEquals("Closed · Opens " + weekday + " 6:00 AM", summary(period(day, "0600", day, "1000")));
    }
}
