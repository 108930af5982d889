package it.taldalor.edicola;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.Params;
import it.telnomex.rest.model.login.LoginResponse;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend replacement on a free port and points Params at it. Used as a @ClassRule it
 * runs before Robolectric creates the application, so ApplicationDS loads from it at start.
 */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() {
        server = BackendServer.start(0);
        System.setProperty(Params.BACKEND_PROPERTY, server.baseUrl());
        BillingClient.reset();
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(Params.BACKEND_PROPERTY);
    }

    /** Signs the account in and keeps the app token the backend gives, as the app's login does. */
    public static void login(Context context, String email) {
        LoginResponse login = CallAPI.getLogin(context, BackendServer.signInToken(email));
        AppSettings.setLogin(context, login.getResult().getData().getToken(), login.getResult().getData().getName());
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds of work on other
     * threads (network calls, image loads).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
