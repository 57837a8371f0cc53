// Stand-in for com.up72.library.UP72System (the maker's own library, not obtainable here): keeps the
// application context for code that has none at hand (BaseEngine reads the api_url setting with it).
package com.up72.library;

import android.content.Context;

public class UP72System {

    private static Context context;

    public static void init(Context context) {
        UP72System.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
