// Stand-in for the outside Firebase Analytics library: sends nothing anywhere; logEvent writes the
// event name and each parameter to android.util.Log under the tag "FirebaseAnalytics".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event: " + name);
        if (params == null) {
            return;
        }
        for (String key : new TreeSet<>(params.keySet())) {
            Log.i(TAG, "param: " + key + " = " + params.get(key));
        }
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
    }
}
