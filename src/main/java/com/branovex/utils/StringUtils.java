/*
 * Turns durations, times, bitrates and byte counts into display strings, and also offers a
 * locale-fallback wrapper for String.format and a string join. The two duration methods parse an
 * XML Schema duration such as "PT1H5M7S" and carry overflowing seconds into minutes and
 * overflowing minutes into hours. The time helpers all convert their input to milliseconds and
 * pass it to stringForTimeMs. Warnings from format go through the project's Log class.
 */
package com.branovex.utils;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Formatter;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

public class StringUtils {
    private final static String TAG = "StringUtils";

    public static String durationStrToMinString(String durationStr) throws DatatypeConfigurationException {
        // Reads only the hours, minutes and seconds fields, so days, months and years in the
        // string are ignored, and getSeconds drops any fractional part.
        Duration duration = DatatypeFactory.newInstance().newDuration(durationStr);
        int secs = duration.getSeconds();
        int mins = duration.getMinutes();
        int hours = duration.getHours();

        // Carries overflow upward, e.g. "PT90S" becomes 1 minute and 30 seconds.
        if (secs >= 60) {
            mins += secs / 60;
            secs = secs % 60;
        }

        if (mins >= 60) {
            hours += mins / 60;
            mins = mins % 60;
        }

        // Seconds are shown only when there are no whole minutes or hours. So "PT45S" gives "45
        // sec", while "PT1H5M7S" gives "65 min" and its 7 seconds are dropped.
        return (hours <= 0 && mins <= 0) ? secs + " sec" : (mins + hours * 60) + " min";
    }

    public static String durationStrToTimeString(String durationStr) throws DatatypeConfigurationException {
        Duration duration = DatatypeFactory.newInstance().newDuration(durationStr);
        int secs = duration.getSeconds();
        int mins = duration.getMinutes();
        int hours = duration.getHours();
        if (secs >= 60) {
            mins += secs / 60;
            secs = secs % 60;
        }
        if (mins >= 60) {
            hours += mins / 60;
            mins = mins % 60;
        }
        // Hours are not padded, but minutes and seconds are padded to two digits: "PT1H5M7S"
        // becomes "1:05:07" and "PT125S" becomes "0:02:05".
        String res = hours + ":";
        res += ((mins <= 9 ? "0" : "") + mins + ":");
        return res + (secs <= 9 ? ("0" + secs) : secs);
    }

    public static String format(Locale locale, String format, Object... args) {
        // A null locale skips straight to the default locale.
        if (locale != null) {
            try {
                return String.format(locale, format, args);
            } catch (Exception e) {
                // Any formatting exception, such as a conversion that doesn't fit its argument, is
                // logged and the default locale is tried next. If that also fails the method
                // returns null, so callers must check for it.
                Log.w(TAG, "Error formatting string with locale: " + locale.getDisplayName() + ", " + e.getMessage());
            }
        }
        locale = Locale.getDefault();
        if (locale != null) {
            try {
                return String.format(locale, format, args);
            } catch (Exception e) {
                Log.w(TAG, "Error formatting string with locale: " + locale.getDisplayName() + ", " + e.getMessage());
            }
        }
        return null;

    }

    public static String join(Collection<String> strings, String separator) {
        StringBuilder buf = new StringBuilder();
        // Counting against size puts a separator only between elements: ["a","b"] with "," gives
        // "a,b", an empty collection gives "", and a null element appends "null".
        int i = 0, len = strings.size();
        for (String s : strings) {
            buf.append(s);
            if (++i < len) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /**
     * Formats a time as "[HH:]MM:SS[.mmm]", prefixed with "-" if timeMs is negative.
     *
     * @param timeMs The time in milliseconds which may be negative.
     * @param forceHours If <code>true</code>, will always include the ":HH" part in the output
     * @param forceMs If <code>true</code>, will always include millis ".mmm" part in the output, even if zero
     * @return A string representation of the time.
     */
    public static String stringForTimeMs(long timeMs, boolean forceHours, boolean forceMs) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The sign goes into the builder before the formatter appends its digits, so only the
        // magnitude is formatted.
        if (timeMs < 0) {
            formatBuilder.append("-");
            timeMs = Math.abs(timeMs);
        }

        long totalSeconds = timeMs / 1000;
        long millis = timeMs % 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        // Hours are not wrapped, so 100 hours prints as "100" through %02d. Example: 3723456 ms
        // splits into 1 h, 2 min, 3 s and 456 ms.
        long hours = totalSeconds / 3600;

        String timeString;
        if (forceMs) {
            // Hours appear when forced or nonzero; with forceMs the example above yields
            // "01:02:03.456", or "-01:02:03.456" for -3723456.
            if (forceHours || hours > 0) {
                timeString = "%02d:%02d:%02d.%03d";
                formatter.format(timeString, hours, minutes, seconds, millis);
            } else {
                // HH:MM:SS.mmm formatting isn't required as hours is zero
                timeString = "%02d:%02d.%03d";
                formatter.format(timeString, minutes, seconds, millis);
            }
        } else {
            if (forceHours || hours > 0) {
                timeString = "%02d:%02d:%02d";
                formatter.format(timeString, hours, minutes, seconds);
            } else {
                // HH:MM:SS formatting isn't required as hours is zero
                timeString = "%02d:%02d";
                formatter.format(timeString, minutes, seconds);
            }
        }
        return formatBuilder.toString();
    }

    /**
     * Formats a time given in seconds.
     */
    public static String stringForTime(long timeSeconds) {
        return stringForTime(timeSeconds, false);
    }

    /**
     * Formats a time given in seconds.
     */
    public static String stringForTime(long timeSeconds, boolean forceHours) {
        // Seconds become whole milliseconds and forceMs is false, so no ".mmm" part is produced.
        return stringForTimeMs(timeSeconds*1000, forceHours, false);
    }

    public static String stringForTime(long time, TimeUnit timeUnit) {
        // TimeUnit.convert truncates toward zero, so 1500 milliseconds shows as "00:01".
        final long timeSeconds = TimeUnit.SECONDS.convert(time, timeUnit);
        return stringForTime(timeSeconds, false);
    }

    public static String stringForBitrate(int bitrate) {
        return stringForBitrate((long) bitrate);
    }

    public static String stringForBitrate(long bitrate) {
        // Thresholds use powers of 1000: 999 gives "999 bps", 1500 gives "1.5 Kbps" and 2500000
        // gives "2.5 Mbps".
        if (bitrate < 1000) {
            return bitrate + " bps";
        }
        float kbps = (float) bitrate / 1000f;
        if (kbps < 1000) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            return String.format(Locale.US, "%.1f Kbps", kbps);
        }

        return String.format(Locale.US, "%.1f Mbps", kbps / 1000f);

    }

    public static String stringForComputerSize(long bytes) {
        // "#.##" shows up to two decimals and drops trailing zeros, using the default locale's
        // separator. Steps are powers of 1024, so 1536 gives "1.5 KB" and 1048576 gives "1 MB".
        DecimalFormat df = new DecimalFormat("#.##");
        if (bytes >= 1024) {
            float sizeInKb = bytes / 1024f;
            if (sizeInKb >= 1024 * 1024) {
                float sizeInGb = sizeInKb / 1024f / 1024f;
                return df.format(sizeInGb) + " GB";
            } else if (sizeInKb >= 1024) {
                float sizeInMb = sizeInKb / 1024f;
                return df.format(sizeInMb) + " MB";
            } else {
                return df.format(sizeInKb) + " KB";
            }
        } else {
            // Zero and negative counts land here, e.g. -5 gives "-5 bytes".
            return new DecimalFormat("#").format(bytes) + " bytes";
        }
    }
}
