// Stand-in for com.up72.library.utils.DateUtil (the maker's own library, not obtainable here).
package com.up72.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Formats a time in milliseconds since 1970 with a SimpleDateFormat pattern, in the local time zone. */
    public static String msToString(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
    }
}
