/*
 * Tests for the side menu of EdicolaContainer: an entry opening a web service and back restoring
 * the selection, the entry only a tablet shows, web child pages from a URL, from HTML or from a
 * service with no page, browser intents and the failure toast, back stack handling with the logo
 * and the double-back exit, the reload after a long time in the background, the user name, state
 * across recreation and the offline entries. avvia() builds the activity, keeps its controller in
 * c so the @After method can destroy it, and waits until the menu rows exist. schermo() idles the
 * main looper so delayed fragment transactions have run before the container is read.
 */
package it.taldalor.edicola.menu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.webchild.WebChildFragment;
import it.telnomex.cache.AppSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuDrawerTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Static, so the warm-up activity is built only on the first call and later calls skip it.
     */
    private static boolean caldo;
    /**
     * Controller of the activity under test; avvia() sets it and chiudi() destroys it, so a test
     * that builds a second activity must destroy the first itself.
     */
    private ActivityController<EdicolaContainer> c;

    /** Stops the activity's connection monitor, which would otherwise post into later tests. */
    @After
    public void chiudi() {
        c.destroy();
    }

    /**
     * The first activity of a JVM takes longer to build than the connection monitor waits (~5 s)
     * before it switches the app offline, so one is built and dropped first.
     */
    private ActivityController<EdicolaContainer> avvia() {
        if (!caldo) {
            // The throwaway activity runs its full lifecycle down to destroy, and the offline flag
            // it may have set on the shared application state is cleared so the real activity
            // starts online.
            Robolectric.buildActivity(EdicolaContainer.class).setup().pause().stop().destroy().get().applicationDS.setApplicationOffline(false);
            caldo = true;
        }
        c = Robolectric.buildActivity(EdicolaContainer.class).setup();
        // The menu rows are filled asynchronously, so the activity is returned only once at least
        // one entry exists.
        BackendRule.waitFor(() -> voci(c.get()).size() > 0);
        return c;
    }

    private static List<TextView> voci(EdicolaContainer a) {
        // Every child of menu_voci is cast to TextView, so a row of any other view type would
        // throw ClassCastException.
        ViewGroup righe = a.findViewById(R.id.menu_voci);
        List<TextView> voci = new ArrayList<>();
        for (int i = 0; i < righe.getChildCount(); i++) {
            voci.add((TextView) righe.getChildAt(i));
        }
        return voci;
    }

    private static List<String> titoli(EdicolaContainer a) {
        List<String> titoli = new ArrayList<>();
        voci(a).forEach(v -> titoli.add(v.getText().toString()));
        return titoli;
    }

    private static TextView voce(EdicolaContainer a, String titolo) {
        // Returns the first entry with exactly that title; if none matches, get() throws
        // NoSuchElementException and the test fails there.
        return voci(a).stream().filter(v -> v.getText().toString().equals(titolo)).findFirst().get();
    }

    /** The screen in the container once the delayed transaction has run. */
    private static Fragment schermo(EdicolaContainer a) {
        // Advances the looper clock by 400 ms, running every task due in that time, including the
        // delayed fragment transaction.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        return a.getSupportFragmentManager().findFragmentById(R.id.container_fragment);
    }

    private static WebView pagina(EdicolaContainer a) {
        // Assumes the current screen's root view is a WebView; on any other screen the cast fails.
        return (WebView) schermo(a).getView();
    }

    @Test
    public void unaVoceApreIlServizioEIndietroRimetteLaSelezione() {
        EdicolaContainer a = avvia().get();
        View pannello = a.findViewById(R.id.menu_drawer);
        // The menu icon opens the drawer panel, which the next assertion checks is visible.
        a.findViewById(R.id.icon_menu).performClick();
        assertEquals(View.VISIBLE, pannello.getVisibility());
        // Choosing an entry closes the drawer, marks that entry as selected and opens its service
        // in a web child screen.
        voce(a, "Privacy").performClick();
        assertEquals(View.GONE, pannello.getVisibility());
        assertTrue(voce(a, "Privacy").isSelected());
        WebView web = pagina(a);
        // The page is loaded asynchronously after the screen appears, so the loaded URL is polled.
        BackendRule.waitFor(() -> "https://www.newsapp.example/privacy.html".equals(shadowOf(web).getLastLoadedUrl()));

        // The back button leaves the web child and returns to the previous screen, and the
        // selection moves back to the entry at index 1.
        a.findViewById(R.id.btn_back).performClick();
        assertFalse(schermo(a) instanceof WebChildFragment);
        assertTrue(voci(a).get(1).isSelected());
        assertFalse(voce(a, "Privacy").isSelected());
    }

    /** "Edicola" (open.home) opens the tablet's newsstand, so only a tablet's menu has it. */
    @Test
    public void edicolaSoloNelMenuDelTablet() {
        assertFalse(titoli(avvia().get()).contains("Edicola"));
        // The first activity is destroyed here because @After destroys only the one built next.
        c.destroy();
        // New qualifiers apply only to activities built afterwards, so the tablet check needs the
        // fresh activity from avvia().
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(titoli(avvia().get()).contains("Edicola"));
    }

    @Test
    public void paginaDaUrlDaHtmlOErroreSenzaUrl() {
        EdicolaContainer a = avvia().get();
        // With the first flag set the text is loaded as a URL; the next call, with the second flag
        // set, loads its text as HTML data.
        a.apriWebChild("https://www.newsapp.example/faq.html", true, false);
        assertEquals("https://www.newsapp.example/faq.html", shadowOf(pagina(a)).getLastLoadedUrl());
        a.apriWebChild("<p>Ciao</p>", false, true);
        assertEquals("<p>Ciao</p>", shadowOf(pagina(a)).getLastLoadDataWithBaseURL().data);
        // The one-argument form takes a service key; for this key the screen shows the
        // unavailable-page HTML, which is loaded asynchronously, hence the poll below.
        a.apriWebChild("open.webview.contatti");
        WebView web = pagina(a);
        BackendRule.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("Pagina non disponibile"));
    }

    @Test
    public void ilBrowserApreIlSitoOMostraIlToast() {
        EdicolaContainer a = avvia().get();
        // The site entry starts an ACTION_VIEW intent, and this is waited for because it is
        // started asynchronously.
        voce(a, "Il nostro sito").performClick();
        BackendRule.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.newsapp.example/", browser.getDataString());

        // For this key no page opens: a connection toast is shown and no intent is started.
        a.apriBrowser("open.browser.contatti");
        BackendRule.waitFor(() -> "Error loading page, check your internet connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void indietroTornaIndietroIlLogoAllaRadiceEDueVolteEsce() throws Exception {
        EdicolaContainer a = avvia().get();
        // Each page is pushed onto the back stack, and schermo() is called after each one so every
        // transaction runs before the next is added.
        for (String pagina : Arrays.asList("a", "b", "c")) {
            a.apriWebChild("https://www.newsapp.example/" + pagina, true, false);
            schermo(a);
        }
        // One back press pops only the top page, leaving the second one loaded.
        a.onBackPressed();
        assertEquals("https://www.newsapp.example/b", shadowOf(pagina(a)).getLastLoadedUrl());
        // The logo returns to the root newsstand screen and empties the back stack.
        a.findViewById(R.id.btn_logo).performClick();
        assertTrue(schermo(a) instanceof SEdicola);
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());
        String esci = "Premere ancora per uscire dall'applicazione";
        assertFalse(ShadowToast.showedToast(esci));

        // At the root, the first back press only shows the exit toast and does not finish the
        // activity.
        a.onBackPressed();
        assertTrue(ShadowToast.showedToast(esci));
        // Waiting 2100 ms lets the window for a second press lapse, so the next press only starts
        // a new window; the two quick presses after it finish the activity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Leaving this way records no time in the background, so checkReload stays false
        // however late the app comes back.
        c.pause().stop();
        // The field is private, so it is read through reflection; 0 means no background start time
        // was recorded.
        Field inizio = ApplicationDS.class.getDeclaredField("starting_background_time");
        inizio.setAccessible(true);
        assertEquals(0L, inizio.getLong(a.applicationDS));
    }

    @Test
    public void dopoTantoTempoInBackgroundRicarica() {
        avvia();
        // The background start is set RELOAD_AFTER_MILLIS plus 1000 ms in the past, so by resume
        // more than the reload threshold has passed, by at least a second.
        c.get().applicationDS.setStarting_background_time(System.currentTimeMillis() - ApplicationDS.RELOAD_AFTER_MILLIS - 1000);
        // On resume the activity finishes and starts a fresh EdicolaContainer, which the
        // assertions below check.
        c.pause().resume();
        assertTrue(c.get().isFinishing());
        assertEquals(EdicolaContainer.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nomeUtenteStatoDopoLaRicostruzioneEVociOffline() {
        EdicolaContainer prima = avvia().get();
        TextView nome = prima.findViewById(R.id.menu_username);
        // checkUsername() copies the stored login name into the drawer header, and after logout()
        // the same call clears it.
        AppSettings.setLogin(prima, "token", "Mario Rossi");
        prima.checkUsername();
        assertEquals("Mario Rossi", nome.getText().toString());
        AppSettings.logout(prima);
        prima.checkUsername();
        assertEquals("", nome.getText().toString());

        // The drawer is opened and entry 3 selected before recreation so the test can show that
        // both states survive it.
        prima.findViewById(R.id.icon_menu).performClick();
        prima.mMenuDrawer.setSelectedItem(3);
        // recreate() replaces the activity, so the new instance is taken from the controller and
        // its menu is waited for again.
        c.recreate();
        EdicolaContainer a = c.get();
        BackendRule.waitFor(() -> voci(a).size() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_drawer).getVisibility());
        assertTrue(voci(a).get(3).isSelected());

        // offline() swaps the menu for the four entries usable without a connection.
        a.mMenuDrawer.offline();
        assertEquals(Arrays.asList("Archivio", "Preferiti", "Memoria occupata", "Edicola offline"), titoli(a));
    }
}
