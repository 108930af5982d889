/*
 * Robolectric tests that drive the main activity against the backend started by the class rule,
 * covering email login, a wrong password, Facebook login and logout, login from an issue's
 * paywall, and restoring purchases through the billing stub. Each test gets a freshly built
 * activity from setUp. The helpers open the login dialog by running the main looper until it is
 * idle, type the credentials and wait for the result toast, then search the whole window's view
 * tree for a text. The assertions check the screen (the drawer name, the form's visibility, alert
 * messages) as well as stored state such as AppSettings.isLogged and the menu returned by CallAPI.
 */
package it.taldalor.gigya;

import static it.taldalor.edicola.BackendRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.taldalor.flipper.Flipper;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.menu.MenuItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Static, so the rule wraps the whole class once rather than each test.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    private EdicolaContainer activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its views and fragments
        // exist before a test touches them.
        activity = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
    }

    private View openLogin() {
        activity.apriLogin();
        // Runs the work that apriLogin posted to the main looper; without it the dialog's view may
        // not exist yet when it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.loginDialog.getView();
    }

    /** Logs in from the login dialog and waits for the toast with the result. */
    private static void login(View dialog, String email, String password, String result) {
        ((TextView) dialog.findViewById(R.id.login_email)).setText(email);
        ((TextView) dialog.findViewById(R.id.login_password)).setText(password);
        dialog.findViewById(R.id.btn_login).performClick();
        // ShadowToast.showedToast needs an exact text match with some toast that was shown, so a
        // reworded server message makes this wait fail.
        waitFor(() -> ShadowToast.showedToast(result));
    }

    /** Whether a text view of the activity's window (the drawer's name) shows the text. */
    private static boolean shows(View view, String text) {
        // contentEquals compares any CharSequence, so a styled (spanned) text still matches a
        // plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Depth-first search that stops at the first match; a view that is not a ViewGroup skips
        // the loop, because the instanceof check runs before each child is read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private boolean drawerShows(String name) {
        // The decor view is the root of the window, so a match anywhere in the activity counts,
        // not only inside the drawer.
        return shows(activity.getWindow().getDecorView(), name);
    }

    @Test
    public void emailLoginShowsTheNameAndLaterCallsCarryTheToken() {
        login(openLogin(), "mario.rossi@example.com", "mario2025", "Benvenuto Mario Rossi");
        assertTrue(drawerShows("Mario Rossi"));
        boolean profileNamed = false;
        // The menu is fetched after login; the profile entry carries the user's name only when the
        // request goes out with the stored login, which is the token this test checks.
        for (MenuItem item : CallAPI.getMenu(activity).getResult().getData()) {
            // The |= keeps any earlier match, so one matching item anywhere in the menu is enough.
            profileNamed |= item.getAction().equals("open.profilo") && item.getTitle().equals("Mario Rossi");
        }
        assertTrue(profileNamed);
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysLoggedOut() {
        login(openLogin(), "mario.rossi@example.com", "sbagliata", "E-mail o password non validi");
        assertFalse(AppSettings.isLogged(activity));
        assertFalse(drawerShows("Mario Rossi"));
    }

    @Test
    public void facebookLoginThenLogout() {
        // No credentials are typed here; the test expects the Facebook button alone to log in the
        // same test user.
        openLogin().findViewById(R.id.btn_facebook).performClick();
        waitFor(() -> drawerShows("Mario Rossi"));
        // Reopened while logged in, the dialog hides the form and shows the user name instead.
        View dialog = openLogin();
        assertEquals(View.GONE, dialog.findViewById(R.id.login_form).getVisibility());
        assertEquals("Mario Rossi", ((TextView) dialog.findViewById(R.id.login_username)).getText().toString());
        // The checks below run with no wait, so logout must update the stored state and the form
        // synchronously inside the click.
        dialog.findViewById(R.id.btn_logout).performClick();
        assertFalse(AppSettings.isLogged(activity));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_form).getVisibility());
        assertFalse(drawerShows("Mario Rossi"));
    }

    @Test
    public void paywallLoginThenReadsACoveredIssue() {
        // The service map fills in asynchronously from the device configuration; the test waits
        // for the paywall entry before opening the issue.
        waitFor(() -> activity.applicationDS.getServiceMap().containsKey("PAYWALL_BUTTONS"));
        // Without a login the device has no access to this issue
        // (CallAPITest.authorizationHeader_onlyWithStoredToken), so opening it brings up the
        // paywall dialog.
        activity.apriIssue("CSP", "ROMA", "20250303", "", 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG) != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG))
                .getDialog().findViewById(R.id.login_button).performClick();
        // Lets the login dialog opened by the paywall button build its view before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        login(activity.loginDialog.getView(), "mario.rossi@example.com", "mario2025", "Benvenuto Mario Rossi");
        // Advances the looper clock by two seconds so that any delayed work scheduled after login
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(() -> {
            // getNextStartedActivity removes each intent it returns, so repeated polls go through
            // the started activities until the reader appears.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Flipper.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void restoreButtonRestoresOwnedPurchases() throws Exception {
        // With no owned purchases set in the billing stub, the restore finds nothing and reports
        // success.
        openLogin().findViewById(R.id.btn_restore).performClick();
        waitFor(() -> "Ripristino completato".equals(alert()));
        // Two owned purchases are set; the expected message "[1/2]" says that one of the two fails
        // to restore.
        BillingClient.setOwnedPurchases(asList(
                new Purchase("{\"productId\":\"copia_weekend\",\"purchaseToken\":\"r1\"}", "s1"),
                new Purchase("{\"productId\":\"giornale_x\",\"purchaseToken\":\"r2\"}", "s2")));
        openLogin().findViewById(R.id.btn_restore).performClick();
        waitFor(() -> "Ripristino degli acquisti non riuscito : [1/2]".equals(alert()));
    }

    private static String alert() {
        // Reads the standard message view of the latest dialog; null when that dialog has no such
        // view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
