/*
 * Tests for the paywall: the edition list leading to offers with prices and colours, offers under
 * a malformed colour config, a failed and then a completed purchase, spending a credit until none
 * is left, purchase results arriving through onActivityResult, and PaywallDialog used directly
 * with its own callback. setUp() waits until the service map holds PAYWALL_BUTTONS, the colour
 * config the dialogs read. paywall() remembers the paywall fragment already present, asks for an
 * issue and waits until the tag resolves to a different fragment, so a reopened paywall is never
 * mistaken for the old one. list() lays the RecyclerView out at a fixed size so its rows exist as
 * children without a window; rows() reads the single-copy label of each row.
 */
package it.taldalor.edicola.views;

import static it.taldalor.edicola.BackendRule.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.flipper.Flipper;
import it.taldalor.inapppurchase.InAppPurchases;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.auth.PaywallObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    private EdicolaContainer activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        // The paywall dialogs take their button config from the service map, so no dialog is
        // opened before that key has arrived.
        waitFor(() -> activity.applicationDS.getServiceMap().containsKey("PAYWALL_BUTTONS"));
    }

    /** Asks for an issue the device does not own and returns the paywall that opens. */
    private Dialog paywall(String newspaper, String edition, String issue) {
        // May be null when no paywall has been shown yet; the wait below compares by identity with
        // this value.
        Fragment before = activity.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG);
        activity.apriIssue(newspaper, edition, issue, issue, 0);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG) != before);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG)).getDialog();
    }

    private static RecyclerView list(Dialog d) {
        RecyclerView list = d.findViewById(R.id.list_view_paywall);
        // measure(0, 0) gives both dimensions UNSPECIFIED, and the fixed 800 by 2000 layout then
        // makes the RecyclerView bind the rows that fit.
        list.measure(0, 0);
        list.layout(0, 0, 800, 2000);
        return list;
    }

    private static List<String> rows(Dialog d) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(d).getChildCount(); i++) {
            rows.add(((TextView) list(d).getChildAt(i).findViewById(R.id.paywall_item_singola)).getText().toString());
        }
        return rows;
    }

    private static void waitForPrices(Dialog d) {
        // Prices load after the rows appear, so the first row is checked for a euro sign rather
        // than just for the presence of rows.
        waitFor(() -> rows(d).size() > 0 && rows(d).get(0).contains("€"));
    }

    /** Opens the offers of an edition of the list. */
    private static void pick(Dialog d, int row) {
        list(d).getChildAt(row).performClick();
        waitForPrices(d);
    }

    private static String title(Dialog d) {
        return ((TextView) d.findViewById(R.id.paywallTitle)).getText().toString();
    }

    private static String alert() {
        // Takes the message view of the latest dialog; it returns null when that dialog has no
        // standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private void assertReaderOpened() {
        waitFor(() -> {
            // getNextStartedActivity() removes each intent it returns, so started activities of
            // other classes are consumed while polling for the reader.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && Flipper.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void editionsThenOffersWithPricesAndColours() {
        // This newspaper has more than one edition with offers, so the paywall first asks which
        // edition.
        Dialog d = paywall("CSP", "ROMA", "20250303");
        assertEquals("Scegli l'edizione", title(d));
        assertEquals(asList("Corriere Sportivo Roma", "Corriere Sportivo Milano"), rows(d));
        // Picking a row switches the dialog to that edition's offers and its title to a purchase
        // title.
        pick(d, 1);
        assertEquals("Acquista Corriere Sportivo Milano", title(d));
        assertEquals(asList("Copia singola 1,49 €", "Copia weekend 1,99 €", "Abbonamento mensile 9,99 €"), rows(d));
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each offer row's background must be a ColorDrawable; its colour is taken from the
            // button config for that offer.
            colours.add(((ColorDrawable) list(d).getChildAt(i).findViewById(R.id.paywall_item_singola).getBackground()).getColor());
        }
        assertEquals(asList(0xFF757575, 0xFF43A047, 0xFF1E88E5), colours);
        // The back button returns from the offers to the edition list inside the same dialog.
        d.findViewById(R.id.paywall_back).performClick();
        assertEquals(asList("Corriere Sportivo Roma", "Corriere Sportivo Milano"), rows(d));
        d.findViewById(R.id.paywall_close).performClick();
        // Dismissal is posted to the main looper, so it is idled before checking that the dialog
        // is no longer showing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void offersShowWithABadColour() {
        // The config is replaced with one whose default is not a colour code and whose parameters
        // are empty; the offers must still appear with their prices.
        activity.applicationDS.getServiceMap().put("PAYWALL_BUTTONS", "{\"default\":\"grigio\",\"parameters\":{}}");
        Dialog d = paywall("GDV", "NAZ", "20250303");
        waitForPrices(d);
        assertEquals(asList("Copia singola 1,49 €", "Copia weekend 1,99 €"), rows(d));
    }

    @Test
    public void anOfferWithNoPurchaseAlertsAndABoughtCopyOpens() throws Exception {
        // The one edition with offers opens them at once.
        Dialog d = paywall("GDV", "NAZ", "20250303");
        waitForPrices(d);
        assertEquals("Acquista Il Giorno di Valle Nazionale", title(d));
        // No purchase is queued in the billing client, so choosing an offer ends in the
        // failed-purchase alert.
        list(d).getChildAt(0).performClick();
        waitFor(() -> "Purchase failed: No Purchases".equals(alert()));

        // Queues the purchase the billing client returns next, so this time choosing the first
        // offer completes.
        BillingClient.setNextPurchase(new Purchase("{\"productId\":\"copia_singola\",\"purchaseToken\":\"t1\"}", "s1"));
        Dialog again = paywall("GDV", "NAZ", "20250303");
        waitForPrices(again);
        list(again).getChildAt(0).performClick();
        // The purchase counts as done once InAppPurchases logs its acknowledgement; only then is
        // the issue asked for again.
        waitFor(() -> ShadowLog.getLogsForTag(InAppPurchases.TAG).stream().anyMatch(l -> l.msg.endsWith("acknowledged!")));
        // The issue is now owned, so apriIssue opens the reader directly instead of the paywall.
        activity.apriIssue("GDV", "NAZ", "20250303", "", 0);
        assertReaderOpened();
    }

    @Test
    public void aCreditIsSpentThenNoneIsLeft() {
        BackendRule.login(activity, "giulia.bianchi@example.com");
        // The paywall for the older issue is opened first and kept open, so it can be used after
        // the credit is spent.
        Dialog older = paywall("CSP", "ROMA", "20250302");
        Dialog d = paywall("CSP", "ROMA", "20250303");
        pick(d, 0);
        // The credit is for the newspaper, so it is also spent from another edition's offers.
        d.findViewById(R.id.paywall_back).performClick();
        pick(d, 1);
        // The user has a single credit: spending it shows that none remain and, after the toast
        // delay, opens the reader.
        d.findViewById(R.id.paywall_item_scalare).performClick();
        waitFor(() -> ShadowToast.showedToast("Ti restano 0 copie"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertReaderOpened();

        // The same newspaper's credit is already spent, so the older issue's credit button only
        // reports that none is available.
        pick(older, 0);
        older.findViewById(R.id.paywall_item_scalare).performClick();
        waitFor(() -> ShadowToast.showedToast("Non hai a disposizione nessuno scalare"));
    }

    @Test
    public void purchaseResultOpensThePaywallIssueOrAlerts() {
        paywall("CSP", "ROMA", "20250302");
        // A successful result for a known product opens the issue the paywall was showing.
        activity.onActivityResult(1003, Activity.RESULT_OK, result("copia_singola"));
        assertReaderOpened();
        // An unknown product ID does not open the reader; it raises an alert naming the product.
        activity.onActivityResult(1003, Activity.RESULT_OK, result("giornale_x"));
        waitFor(() -> "Acquisto non completato : Prodotto sconosciuto: giornale_x".equals(alert()));
    }

    @Test
    public void paywallDialogForACaller() {
        BackendRule.login(activity, "mario.rossi@example.com");
        // Fetches the issue's authorisation synchronously and takes its first paywall entry, which
        // holds the offers and the credit used by the dialog.
        PaywallObject naz = CallAPI.getAuthIssue(activity, "GDV", "NAZ", "20250302").getResult().getData().getPaywallObject().get(0);
        List<String> picked = new ArrayList<>();
        Dialog d = paywallDialog(naz, picked);
        waitForPrices(d);
        assertEquals(asList("Copia singola 1,49 €", "Copia weekend 1,99 €"), rows(d));
        // Choosing the second offer calls onSingleCopySelected, which records the product code and
        // price.
        list(d).getChildAt(1).performClick();
        // A new dialog is built with the same list, so the credit button can be checked and
        // clicked in a fresh dialog.
        d = paywallDialog(naz, picked);
        assertEquals(naz.getScalare().getTitolo(), ((TextView) d.findViewById(R.id.paywall_item_scalare)).getText().toString());
        d.findViewById(R.id.paywall_item_scalare).performClick();
        // The list keeps the order of the callbacks: the single copy first, then the credit as
        // package id and credit id.
        assertEquals(asList("copia_weekend 1,99 €", "CREDITI_GDV/72"), picked);
    }

    private Dialog paywallDialog(PaywallObject edition, List<String> picked) {
        // The dialog gets its purchase helper with an empty runnable, and the offers and credit
        // from the given paywall entry.
        PaywallDialog dialog = PaywallDialog.newInstance(new InAppPurchases(activity, () -> { }), edition.getPaywall(), edition.getScalare());
        Bundle args = new Bundle();
        // PaywallDialog reads the button colours from the PAYWALLJSON argument, filled here from
        // the same service map entry the app uses.
        args.putString("PAYWALLJSON", activity.applicationDS.getServiceMap().get("PAYWALL_BUTTONS"));
        dialog.setArguments(args);
        dialog.setPaywallCallback(new PaywallDialog.PaywallCallback() {
            public void onScalareSelected(String packageid, String id) {
                picked.add(packageid + "/" + id);
            }

            public void onSingleCopySelected(Activity a, String code, String price, int buytypeId) {
                picked.add(code + " " + price);
            }

            public void onLoginSelected() {
            }
        });
        dialog.show(activity.getSupportFragmentManager(), PaywallDialog.TAG);
        // Idling lets the show transaction run, so getDialog() returns the created dialog rather
        // than null.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getDialog();
    }

    private static Intent result(String sku) {
        // Builds a purchase result with result code 0, the product id and a purchase token in the
        // JSON, plus a signature, under the extra keys InAppPurchases reads.
        return new Intent().putExtra(InAppPurchases.EXTRA_RESULT_CODE, 0)
                .putExtra(InAppPurchases.EXTRA_PURCHASE_DATA, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t2\"}")
                .putExtra(InAppPurchases.EXTRA_DATA_SIGNATURE, "s2");
    }
}
