/*
 * Plain year, month and day value that Gson fills by field name. It can be checked against the
 * Gregorian calendar and prints in its yyyy-MM-dd wire form.
 */
package com.taldavo.sdk.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * <p>A calendar date with no time or zone (month 1-12). Its toString is the wire form yyyy-MM-dd.</p>
 */
public class SDKLocalDate {

    @SerializedName("year")
    private int year;

    @SerializedName("month")
    private int month;

    @SerializedName("day")
    private int day;

    /**
     * The no-arg constructor leaves every field at 0, which isValidDate rejects.
     */
    public SDKLocalDate() {
    }

    public SDKLocalDate(final int year, final int month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * A date is valid when it exists in the calendar: 2001-02-29 or month 13 are not.
     */
    public boolean isValidDate() {
        if (year < 1 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        // Months are zero-based in Calendar, hence month - 1. For February 29 of a non-leap year,
        // the calendar built for February 1 reports 28 days, so the result is false.
        return day <= new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * The start of this date in the device's default time zone.
     */
    public Date toDate() {
        // GregorianCalendar is lenient by default, so an out-of-range day rolls forward: February
        // 29 of a non-leap year becomes March 1. Call isValidDate first when the fields may be out
        // of range.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale. For example, year 7, month
        // 3, day 5 prints as 0007-03-05.
        return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    }
}
