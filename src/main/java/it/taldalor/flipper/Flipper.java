package it.taldalor.flipper;

import android.app.Activity;

import java.util.Map;

// SKELETON: filled by its own issue.
public class Flipper extends Activity {
    public static void startActivity(Activity activity, String newspaper, String edition, String issue, int page,
                                     boolean isDeeplink, int articleId, Map<String, String> serviceMap) {
    }
}
