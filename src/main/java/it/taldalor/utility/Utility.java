/*
 * Static helpers for screen size, orientation, app and device names, aspect ratio and dp
 * conversion, each reading the given Context's resources or the Build fields. The orientation
 * helpers pair up: lockOrientation pins the current orientation, and releaseOrientation returns to
 * portrait on phones or to free rotation on larger screens.
 */
package it.taldalor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

public class Utility {

    /**
     * A phone: screen size class normal or smaller. Large and xlarge screens are tablets.
     */
    public static boolean isNormalScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The undefined size class is 0, below normal, so it also counts as a phone.
        return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static void lockOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Keeps the orientation the screen has now until releaseOrientation.
     */
    public static void lockOrientation(Activity activity) {
        // The sensor variants keep the chosen orientation but allow its upside-down form.
        activity.setRequestedOrientation(getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static void releaseOrientation(Activity activity) {
        if (isNormalScreen(activity)) {
            lockOrientationPortrait(activity);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * The screen's width:height reduced by their greatest common divisor, e.g. "4:3" or "9:16".
     */
    public static String getAspectRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int a = width, b = height;
        // Euclid's algorithm: for 1080x1920 the loop ends with a = 120, giving "9:16".
        while (b != 0) {
            int t = a % b;
            a = b;
            b = t;
        }
        // a is 0 only when both sides are 0, which would otherwise divide by zero.
        return a == 0 ? "0:0" : (width / a) + ":" + (height / a);
    }

    public static int convertDpToPixels(int dp, Context context) {
        // dp times the display density, rounded: 16 dp at density 2.625 is 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
