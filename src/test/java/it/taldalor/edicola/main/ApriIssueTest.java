/*
 * Checks how EdicolaContainer.apriIssue reacts to the backend's refusal codes: a server message in
 * a dialog, the paywall when offers exist, a generic error when the backend cannot be reached,
 * and, once logged in, the user-level errors, including the limit on devices. dialogFor() clears
 * the record of the latest alert, asks for the issue, polls for a new dialog and returns its
 * message text. The steps depend on order: the device-level cases run before login, and the
 * backend property is restored in a finally block so every later request reaches the server again.
 */
package it.taldalor.edicola.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.Params;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ApriIssueTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    private static String dialogFor(EdicolaContainer container, String newspaper, String edition, String issue) {
        // Without this reset, a dialog left from an earlier call would satisfy the wait at once
        // and its message would be returned.
        ShadowAlertDialog.reset();
        // An empty description and position 0 are passed; the refusal path is chosen only from the
        // backend's answer.
        container.apriIssue(newspaper, edition, issue, "", 0);
        BackendRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void koCodes_showTheirDialogs_orThePaywall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A single activity serves every case, so each later case starts with state left by the
        // earlier ones, such as the open paywall and the login.
        EdicolaContainer container = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        // DEVICE_AUTH_ISSUE_KO_NO_EDITION shows the server's message.
        assertEquals("Il numero del 20240101 non è disponibile", dialogFor(container, "CSP", "ROMA", "20240101"));
        // DEVICE_AUTH_ISSUE_KO_NO_ACCESS with offers opens the paywall.
        container.apriIssue("CSP", "MILANO", "20250303", "", 0);
        // No alert is raised in this case, so the wait is on the paywall fragment being added
        // instead.
        BackendRule.waitFor(() -> container.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG) != null);
        // Pointing the backend property at a local port the test expects to refuse connections
        // makes the next request fail, which must produce the generic error dialog.
        System.setProperty(Params.BACKEND_PROPERTY, "http://127.0.0.1:1/");
        try {
            assertEquals("Si è verificato un errore, riprova più tardi", dialogFor(container, "CSP", "ROMA", "20250303"));
        } finally {
            // Restoring the real server address in finally keeps a failed assertion from leaving
            // every later test offline.
            System.setProperty(Params.BACKEND_PROPERTY, backend.server.baseUrl());
        }

        // From here requests carry the user's token, so the backend answers with the user-level
        // codes.
        BackendRule.login(context, "giulia.bianchi@example.com");
        // USER_AUTH_ISSUE_KO_NO_EDITION shows the server's message.
        assertEquals("La testata XXX non è disponibile", dialogFor(container, "XXX", "NAZ", "20250303"));
        // Giulia's subscription is already used on the most devices the server allows.
        for (int i = 0; i < BackendServer.MAX_DEVICES; i++) {
            // Each pass authorises the same issue for a different made-up device id with the
            // user's token, so after MAX_DEVICES passes every slot the server allows is taken.
            HttpURLConnection other = (HttpURLConnection) new URL(backend.server.baseUrl()
                    + "api/v1/auth/issue?newspaper=GDV&edition=NAZ&issue=20250303&device_id=other" + i).openConnection();
            // The bearer token is the one stored by the login above, so these requests count
            // against the same subscription.
            other.setRequestProperty("Authorization", "Bearer " + AppSettings.getToken(context));
            assertEquals(200, other.getResponseCode());
        }
        // This device is then one more than the limit, so the server refuses it and its message is
        // shown.
        assertEquals("Hai raggiunto il numero massimo di device utilizzabili.", dialogFor(container, "GDV", "NAZ", "20250303"));
        // No reader activity may have been started by any of the refused requests.
        assertNull(shadowOf(container).getNextStartedActivity());
    }
}
