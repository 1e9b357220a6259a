/*
 * Writes debug log lines only while isDebug is true; a null message is printed as the text "null".
 */
package com.mivezo.lib.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {
    /** 是否打印日志 */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug)
            Log.d(tag, msg + "");
    }
}
