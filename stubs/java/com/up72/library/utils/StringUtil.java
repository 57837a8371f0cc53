// Stand-in for com.up72.library.utils.StringUtil (the maker's own library, not obtainable here).
package com.up72.library.utils;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /** True for null, "" and blanks only. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** A mainland China mobile number: 11 digits starting with 13 to 19. */
    public static boolean checkMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean checkEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }
}
