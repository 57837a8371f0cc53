// Stand-in for com.up72.library.utils.LogUtil (the maker's own library, not obtainable here): logcat
// lines tagged with the owner's class name.
package com.up72.library.utils;

import android.util.Log;

public class LogUtil {

    private final String tag;

    public LogUtil(Class<?> owner) {
        tag = owner.getSimpleName();
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void e(Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
