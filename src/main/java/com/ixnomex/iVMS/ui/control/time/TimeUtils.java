/*
 * Keeps one process-wide start/end pair behind synchronized static accessors. Reads and writes
 * both clone the Calendars, so no caller shares the stored ones. The first read with nothing set
 * fills in today's whole day.
 */
package com.ixnomex.iVMS.ui.control.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The time range that remote playback searches and plays (start, end), chosen in the playback channel list.
 */
public class TimeUtils {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Null until the first get or set. Once filled it is not recomputed, so a default made on one
     * day is still returned after midnight until setTimeRange replaces it.
     */
    private static Calendar[] timeRange = null;

    /** The range [start, end]; by default today from 00:00:00 to 23:59:59. */
    public static synchronized Calendar[] getTimeRange() {
        if (null == timeRange) {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // End is cloned from start so it keeps the same date; MILLISECOND stays 0, so the
            // default ends at 23:59:59.000.
            Calendar end = (Calendar) start.clone();
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            timeRange = new Calendar[] {start, end};
        }
        return new Calendar[] {(Calendar) timeRange[0].clone(), (Calendar) timeRange[1].clone()};
    }

    public static synchronized void setTimeRange(Calendar start, Calendar end) {
        // The pair is stored as passed, and nothing here checks that start comes before end.
        timeRange = new Calendar[] {(Calendar) start.clone(), (Calendar) end.clone()};
    }

    public static String formatTime(Calendar time) {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe and this
        // method is not synchronized; 09:05:42 on a day prints as that date and 09:05, with
        // seconds dropped.
        return new SimpleDateFormat(TIME_FORMAT, Locale.getDefault()).format(time.getTime());
    }
}
