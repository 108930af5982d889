/*
 * Each login runs its sign-in as a Callable on the network pool, then exchanges the returned token
 * through CallAPI.getLogin and stores the app token and name only when the status is "OK". The
 * outcome message is toasted on the main thread, and an EdicolaContainer is asked to refresh its
 * user name.
 */
package it.taldalor.gigya;

import android.app.Activity;
import android.widget.Toast;

import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.views.LoginDialog;
import it.taldalor.utility.AppExecutors;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.login.LoginResponse;

import java.util.concurrent.Callable;

import signin.SignInService;

/**
 * Signs the user in through the sign-in service, then turns its token into the app's token and
 * user name (CallAPI.getLogin), kept by AppSettings. Both run off the main thread; the result is
 * shown with a toast and the container's drawer name is refreshed.
 */
public class GigyaHelper {

    public enum Provider {
        FACEBOOK, TWITTER
    }

    private static GigyaHelper instance;

    /**
     * Synchronized so two threads cannot both create the shared instance.
     */
    public static synchronized GigyaHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new GigyaHelper();
        }
        return instance;
    }

    public void normalLogin(final String user, final String pass, Activity activity) {
        login(activity, () -> SignInService.login(user, pass));
    }

    public void loginWithSocialService(final Provider provider, Activity activity) {
        // provider.name() passes the enum constant's name, "FACEBOOK" or "TWITTER".
        login(activity, () -> SignInService.socialLogin(provider.name()));
    }

    public void logout(Activity activity, LoginDialog.LogoutUserInterface logoutInterface) {
        // Runs on the caller's thread, clears every stored setting, then reports at once.
        AppSettings.logout(activity);
        logoutInterface.onLogoutDone();
    }

    private void login(final Activity activity, final Callable<String> signIn) {
        AppExecutors.getInstance().networkIO().execute(() -> {
            String message;
            try {
                // signIn.call() runs here on the pool thread, so the sign-in and the token
                // exchange happen in that order, both off the main thread.
                LoginResponse response = CallAPI.getLogin(activity, signIn.call());
                if (response == null) {
                    message = "Si è verificato un errore, riprova più tardi";
                } else {
                    // A reply with another status leaves the stored login as it was, though its
                    // msg is still shown.
                    if ("OK".equals(response.getStatus())) {
                        AppSettings.setLogin(activity, response.getResult().getData().getToken(),
                                response.getResult().getData().getName());
                    }
                    message = response.getResult().getMsg();
                }
            } catch (Exception e) {
                // A failure in either call shows the exception's own message.
                message = e.getMessage();
            }
            final String result = message;
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
                if (activity instanceof EdicolaContainer) {
                    ((EdicolaContainer) activity).checkUsername();
                }
            });
        });
    }
}
