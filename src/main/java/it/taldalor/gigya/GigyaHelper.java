package it.taldalor.gigya;

import android.app.Activity;

import it.taldalor.edicola.views.LoginDialog;

// SKELETON: filled by its own issue.
public class GigyaHelper {
    public enum Provider {
        FACEBOOK, TWITTER
    }

    public static GigyaHelper getInstance(Activity activity) {
        return new GigyaHelper();
    }

    public void normalLogin(String user, String pass, Activity activity) {
    }

    public void loginWithSocialService(Provider provider, Activity activity) {
    }

    public void logout(Activity activity, LoginDialog.LogoutUserInterface logoutInterface) {
    }
}
