/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * before it is logged.
 */
package it.taldalor.utility;

import android.util.Log;

/**
 * The app's log, written through android.util.Log.
 */
public class DSLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
