package wy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Times come in as epoch numbers written as text and are formatted in the default time zone.
 */
public class DateUtils {

    /**
     * The day text of getCurrentDay and getDayBySecond; notes are stored under one and looked up by
     * the other, so both use it.
     */
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Under a minute gives 刚刚, under an hour N分钟前, later the same day N小时前, the day before
     * 昨天, and anything older the date.
     */
    public static String getTimeStateNew(String milliseconds) {
        long time = Long.parseLong(milliseconds);
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time >= today.getTimeInMillis()) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        today.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= today.getTimeInMillis()) {
            return "昨天";
        }
        return getDateTimeByMillisecond(milliseconds, DAY_PATTERN);
    }

    public static String getCurrentDay() {
        return new SimpleDateFormat(DAY_PATTERN).format(new Date());
    }

    /**
     * Takes epoch seconds, not milliseconds.
     */
    public static String getDayBySecond(String seconds) {
        return new SimpleDateFormat(DAY_PATTERN).format(new Date(Long.parseLong(seconds) * 1000L));
    }

    public static String getDateTimeByMillisecond(String milliseconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(milliseconds)));
    }
}
