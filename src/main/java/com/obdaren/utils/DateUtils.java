package com.obdaren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the server's "yyyy-MM-dd HH:mm:ss" date time into a short relative time for display.
 */
public class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * null gives "----"; text that is not a server date time is returned as it is.
     */
    public static String getNiceTime(String datetime) {
        if (datetime == null) {
            return "----";
        }
        Date date;
        try {
            date = new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(datetime);
        } catch (ParseException e) {
            return datetime;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return plural(diff / MINUTE, "minute") + " ago";
        } else if (diff < DAY) {
            return plural(diff / HOUR, "hour") + " ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        } else if (diff < 7 * DAY) {
            return plural(diff / DAY, "day") + " ago";
        }
        return new SimpleDateFormat("d MMM yyyy", Locale.US).format(date);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
