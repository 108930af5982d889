/*
 * A login dialog that hands every action to a LoginUserInterface set by the caller, and shows
 * either the login form or the logged-in user depending on whether AppSettings holds a token. The
 * four login buttons share one listener that calls their method and closes the dialog; logout
 * keeps the dialog open and passes a callback that redraws it once the logout is done.
 */
package it.taldalor.edicola.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import it.taldalor.edicola.R;
import it.telnomex.cache.AppSettings;

/**
 * E-mail and password, social buttons and restore purchases; when logged in, the user's name and
 * logout. Each button only calls its LoginUserInterface method; the login buttons also close the
 * dialog.
 */
public class LoginDialog extends DialogFragment {

    public interface LoginUserInterface {
        void onLoginDone(String user, String pass);

        void onFBLoginDone();

        void onGoogleLoginDone();

        void onTwitterLoginDone();

        void onDoLogout(LogoutUserInterface logoutInterface);

        void onRestorePurchase();
    }

    public interface LogoutUserInterface {
        void onLogoutDone();
    }

    /**
     * Read only when a button is pressed, so setLoginCallback has to be called before the reader
     * can press any button.
     */
    private LoginUserInterface loginCallback;

    public void setLoginCallback(LoginUserInterface loginCallback) {
        this.loginCallback = loginCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_login, container, false);
        final EditText email = view.findViewById(R.id.login_email);
        final EditText password = view.findViewById(R.id.login_password);
        View.OnClickListener login = v -> {
            if (v.getId() == R.id.btn_login) {
                loginCallback.onLoginDone(email.getText().toString(), password.getText().toString());
            } else if (v.getId() == R.id.btn_facebook) {
                loginCallback.onFBLoginDone();
            } else if (v.getId() == R.id.btn_google) {
                loginCallback.onGoogleLoginDone();
            } else {
                // Any id other than the first three lands here; of the buttons given this
                // listener, only btn_twitter does.
                loginCallback.onTwitterLoginDone();
            }
            // The callback is called before the dialog is dismissed.
            dismiss();
        };
        for (int id : new int[]{R.id.btn_login, R.id.btn_facebook, R.id.btn_google, R.id.btn_twitter}) {
            view.findViewById(id).setOnClickListener(login);
        }
        // The logout callback re-runs showUser on this same view, swapping the user panel back to
        // the form.
        view.findViewById(R.id.btn_logout).setOnClickListener(v -> loginCallback.onDoLogout(() -> showUser(view)));
        view.findViewById(R.id.btn_restore).setOnClickListener(v -> loginCallback.onRestorePurchase());
        showUser(view);
        return view;
    }

    private void showUser(View view) {
        // Logged in means only that a token is stored; the name is set even when logged out, where
        // a missing name shows as empty text.
        boolean logged = AppSettings.isLogged(view.getContext());
        view.findViewById(R.id.login_form).setVisibility(logged ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.login_user).setVisibility(logged ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.login_username)).setText(AppSettings.getUsername(view.getContext()));
    }
}
