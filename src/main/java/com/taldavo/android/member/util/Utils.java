/*
 * Reads the server base URL from the default shared preferences, falling back to a string
 * resource. Also formats dates for display in a chosen time zone and the device locale.
 */
package com.taldavo.android.member.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.taldavo.android.member.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide helpers: the server's address and time formatting.
 */
public final class Utils {

    /**
     * The preference that holds the online-care server's base URL; the string resource of the same name is
     * its default.
     */
    public static final String ONLINE_CARE_BASE_URL = "online_care_base_url";

    private Utils() {
    }

    public static String getOnlineCareBaseUrl(Context context) {
        // A value saved under the key wins; when none is saved, the resource's value is returned.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(ONLINE_CARE_BASE_URL, context.getString(R.string.online_care_base_url));
    }

    /**
     * @return the time of day as "9:30 AM", in the given time zone.
     */
    public static String formatTime(Context context, Date date, TimeZone zone) {
        return format("h:mm a", date, zone);
    }

    /**
     * @return the weekday and time as "Tue 9:30 AM", in the given time zone.
     */
    public static String formatTimeWithDOW(Context context, Date date, TimeZone zone) {
        return format("EEE h:mm a", date, zone);
    }

    private static String format(String pattern, Date date, TimeZone zone) {
        // A new formatter is built on every call, because SimpleDateFormat holds mutable state
        // such as the time zone set below. The default locale decides weekday names and the AM/PM
        // marker.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Without this, the device's zone would apply. In an English locale, 14:05 UTC formatted
        // for a UTC+2 zone with "h:mm a" gives 4:05 PM, and 00:05 gives 12:05 AM because h counts
        // 1 to 12.
        format.setTimeZone(zone);
        return format.format(date);
    }
}
