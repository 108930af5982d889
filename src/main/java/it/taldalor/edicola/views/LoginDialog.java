package it.taldalor.edicola.views;

import androidx.fragment.app.DialogFragment;

// SKELETON: filled by its own issue.
public class LoginDialog extends DialogFragment {
    public interface LoginUserInterface {
        void onLoginDone(String user, String pass);

        void onFBLoginDone();

        void onGoogleLoginDone();

        void onTwittwerLoginDone();

        void onDoLogout(LogoutUserInterface logoutInterface);

        void onRestorePurchase();
    }

    public interface LogoutUserInterface {
        void onLogoutDone();
    }

    public void setLoginCallback(LoginUserInterface loginCallback) {
    }
}
