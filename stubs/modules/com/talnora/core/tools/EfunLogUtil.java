/*
 * Logs debug text to Android's log under tag efun.
 */
package com.talnora.core.tools;

import android.util.Log;

/**
 * Stand-in for the maker's core log helper.
 */
public class EfunLogUtil {

    public static void logD(String msg) {
        Log.d("efun", msg);
    }
}
