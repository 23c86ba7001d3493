package com.lorsator.picker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A point in time in local time. Built from text that no known date form matches, it is kept
 * unset, and every read throws IllegalStateException.
 */
public class XTime {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyy.MM.dd", "yyyy年MM月dd日", "yyyyMMdd"};
    private final Long millis;

    public XTime() {
        this(System.currentTimeMillis());
    }

    public XTime(long millis) {
        this.millis = millis;
    }

    public XTime(String text) {
        Long parsed = null;
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                parsed = format.parse(text.trim()).getTime();
                break;
            } catch (ParseException | NullPointerException ignore) {
            }
        }
        millis = parsed;
    }

    public long toTimeMillis() {
        if (millis == null) throw new IllegalStateException("not a date");
        return millis;
    }

    private Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toTimeMillis());
        return calendar;
    }

    public int getYear() {
        return calendar().get(Calendar.YEAR);
    }

    /**
     * Whole calendar days from this date to today: positive once it has passed, negative before.
     */
    public int toNowDate() {
        Calendar day = calendar();
        Calendar today = Calendar.getInstance();
        for (Calendar c : new Calendar[]{day, today}) {
            c.set(Calendar.HOUR_OF_DAY, 12);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((today.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);
    }

    public String formatStaticDate() {
        return formatPattern("yyyy-MM-dd");
    }

    public String formatPattern(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(toTimeMillis());
    }

    public boolean isSameDate(XTime other) {
        return formatStaticDate().equals(other.formatStaticDate());
    }
}
