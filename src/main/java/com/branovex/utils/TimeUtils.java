/*
 * Converts between seconds, milliseconds, microseconds and nanoseconds with TimeUnit, and parses
 * colon-separated time strings into milliseconds.
 */
package com.branovex.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public static long us2s(long us) {
       // TimeUnit.convert truncates toward zero and clamps at Long.MIN_VALUE or Long.MAX_VALUE on
       // overflow, so us2s(1999999) is 1.
       return TimeUnit.SECONDS.convert(us, TimeUnit.MICROSECONDS);
    }

    public static long us2ms(long us) {
        return TimeUnit.MILLISECONDS.convert(us, TimeUnit.MICROSECONDS);
    }

    public static long s2ms(long seconds) {
        return TimeUnit.MILLISECONDS.convert(seconds, TimeUnit.SECONDS);
    }

    public static long s2us(long seconds) {
        return TimeUnit.MICROSECONDS.convert(seconds, TimeUnit.SECONDS);
    }

    public static long ms2s(long millis) {
        return TimeUnit.SECONDS.convert(millis, TimeUnit.MILLISECONDS);
    }

    public static long ms2us(long millis) {
        return TimeUnit.MICROSECONDS.convert(millis, TimeUnit.MILLISECONDS);
    }

    public static long ns2ms(long ns) {
        return TimeUnit.MILLISECONDS.convert(ns, TimeUnit.NANOSECONDS);
    }

    public static long timeToMilliseconds(String time) {

        // String.split drops trailing empty strings, so ":" yields no parts and throws below,
        // while "5:" yields one part and parses as 5 seconds.
        final String[] timeUnits = time.split(":");
        if (timeUnits.length < 1 || timeUnits.length > 3) {
            throw new IllegalArgumentException("Unable to parse " + time + " to milliseconds");
        }
        long ms = 0;
        try {
            // One part means seconds, two mean minutes and seconds, three mean hours, minutes and
            // seconds: "1:02:03" gives 3600000 + 120000 + 3000 = 3723000. Fields are not
            // range-checked, so "90:00" gives 5400000.
            if (timeUnits.length == 1) {
                ms = TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[0]), TimeUnit.SECONDS);
            } else if (timeUnits.length == 2) {
                ms += TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[0]), TimeUnit.MINUTES);
                ms += TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[1]), TimeUnit.SECONDS);
            } else {
                ms += TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[0]), TimeUnit.HOURS);
                ms += TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[1]), TimeUnit.MINUTES);
                ms += TimeUnit.MILLISECONDS.convert(Long.parseLong(timeUnits[2]), TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error while parsing " + time  + " to milliseconds: " + e.getMessage());
        }
        return ms;
    }
}
