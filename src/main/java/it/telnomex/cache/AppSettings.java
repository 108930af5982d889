/*
 * Stores the login token and user name in one private preferences file; a stored token alone is
 * what counts as logged in.
 */
package it.telnomex.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged user's app token and name, kept in the preferences.
 */
public class AppSettings {

    private static final String PREFS = "app_settings";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    public static String getUsername(Context context) {
        return prefs(context).getString(KEY_USERNAME, null);
    }

    public static boolean isLogged(Context context) {
        return getToken(context) != null;
    }

    public static void setLogin(Context context, String token, String username) {
        // commit writes synchronously, so the login is saved before this returns, even on the
        // network thread where GigyaHelper calls it.
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_USERNAME, username).commit();
    }

    public static void logout(Context context) {
        // clear empties the whole file, removing token and name together.
        prefs(context).edit().clear().commit();
    }
}
