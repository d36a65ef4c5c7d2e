/*
 * Converts between date strings, Date objects and millisecond values using SimpleDateFormat with
 * the default locale and time zone. It also defines millisecond units and common patterns. The two
 * parse methods add the default zone's offset to the parsed instant. Failures are logged through
 * CLog and turn into 0, null or "".
 */
package com.galdano.sdk.helpers;

import com.galdano.sdk.utils.CLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelpers {
    /**
     * The largest unit, DAY, is 86,400,000 ms, which still fits in an int.
     */
    public static final int SECOND_MILISECONDS = 1000;
    public static final int MINUTE_MILISECONDS = 60 * SECOND_MILISECONDS;
    public static final int HOUR_MILISECONDS = 60 * MINUTE_MILISECONDS;
    public static final int DAY_MILISECONDS = 24 * HOUR_MILISECONDS;

    public static final String NORMAL_FORMAT = "dd-MM-yyyy";
    public static final String SHORT_FORMAT = "dd-MM-yy";
    public static final String LONG_FORMAT = "dd-MM-yyyy HH:mm";
    public static final String REVERSE_FORMAT = "yyyy-MM-dd";
    public static final String SHORT_TIME_FORMAT = "HH:mm";
    public static final String LONG_TIME_FORMAT = "HH:mm:ss.SSS";
    public static final String UNIVERSAL_TIMEZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String WEB_SERVICE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static final String SHORT_NICE_FORMAT = "d MMM yyyy";
    public static final String LONG_NICE_FORMAT = "d MMMM yyyy";


    /**
     * The string is parsed as local time and then shifted forward by the zone offset. For example,
     * in a UTC+2 zone "01-01-2020" parses to 22:00 UTC the day before, and adding 7,200,000 ms
     * gives midnight UTC on 01-01-2020. Any exception, including null input, yields 0.
     */
    public static long parseDateToMilliseconds(String date, String string_format) {
        long result = 0;

        try {
            DateFormat dateFormat = new SimpleDateFormat(string_format, Locale.getDefault());
            Date auxDate = dateFormat.parse(date);
            int offset = TimeZone.getDefault().getOffset(auxDate.getTime());

            result = auxDate.getTime() + offset;
        } catch (Exception e) {
            CLog.e("SdkHelpers", e.getMessage());
        }

        return result;
    }

    /**
     * Applies the same offset shift as parseDateToMilliseconds. Only ParseException is caught, so
     * other exceptions, such as from an invalid pattern or null input, propagate.
     */
    public static Date parseStringToDate(String date, String stringFormat) {
        Date date_;

        try {
            DateFormat dateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());
            Date auxDate = dateFormat.parse(date);
            int offset = TimeZone.getDefault().getOffset(auxDate.getTime());

            date_ = new Date(auxDate.getTime() + offset);
        } catch (ParseException e) {
            CLog.e("SdkHelpers", e.getMessage());
            date_ = null;
        }

        return date_;
    }

    /**
     * Formats in the default zone; any exception, such as a null date, yields "".
     */
    public static String getStringDate(Date date, String stringFormat) {
        String date_;

        try {
            DateFormat dateFormat = new SimpleDateFormat(stringFormat, Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getDefault());
            date_ = dateFormat.format(date);
        } catch (Exception e) {
            CLog.e("SdkHelpers", e.getMessage());
            date_ = "";
        }

        return date_;
    }

    /**
     * Reformats without any offset shift, so the clock fields carry over unchanged. For example,
     * "2020-01-05 13:45:00" with WEB_SERVICE_FORMAT and SHORT_TIME_FORMAT gives "13:45". A parse
     * failure yields "".
     */
    public static String getStringDate(String date, String defaultFormat, String customFormat) {
        String date_;

        try {
            DateFormat dateFormat = new SimpleDateFormat(defaultFormat, Locale.getDefault());
            Date auxDate = dateFormat.parse(date);
            date_ = getStringDate(auxDate, customFormat);
        } catch (Exception e) {
            CLog.e("SdkHelpers", e.getMessage());
            date_ = "";
        }

        return date_;
    }
}
