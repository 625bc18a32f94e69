/*
 * Gives the first and the last millisecond of today in the default time zone, both built from a
 * calendar set back to midnight.
 */
package app.reward.core.util;

import java.util.Calendar;

/**
 * Bounds of the current local day.
 */
public class TimeUtil {

    private static Calendar dayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static long getDayStart() {
        return dayStart().getTimeInMillis();
    }

    /**
     * Adding one calendar day rather than 24 hours stays right on daylight-saving days; one
     * millisecond before the next midnight is 23:59:59.999.
     */
    public static long getDayEnd() {
        Calendar calendar = dayStart();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }
}
