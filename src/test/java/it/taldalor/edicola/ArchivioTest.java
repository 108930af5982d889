/*
 * Robolectric tests of the archive, favourites and storage screens of EdicolaContainer, run
 * against the backend the class rule starts. Each test seeds state first, either back issues from
 * the backend or downloads and favourites written through ConfigurationDB with real files. It then
 * starts the activity with avvia, drives it by menu actions and clicks, and checks lists,
 * visibility and the database. assertReader reads the started intent to check the reader's issue
 * and page.
 */
package it.taldalor.edicola;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.db.ConfigurationDB;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.menu.MenuDrawer;
import it.taldalor.flipper.Flipper;
import it.taldalor.utility.PrefUtil;
import it.telnomex.rest.model.menu.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArchivioTest {
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /**
     * Kept static so a test can later pause and resume the activity it started; each avvia call
     * replaces it.
     */
    private static ActivityController<EdicolaContainer> controller;

    /**
     * Offline the app starts on the offline archive. Clearing the awake flag makes the connection
     * monitor's callbacks no-ops, so the app keeps the state given here whatever the probe finds.
     */
    private static EdicolaContainer avvia(boolean offline) {
        ((ApplicationDS) RuntimeEnvironment.getApplication()).setApplicationOffline(offline);
        controller = Robolectric.buildActivity(EdicolaContainer.class).setup();
        EdicolaContainer c = controller.get();
        PrefUtil.getInstance().setIsAwake(false);
        idle();
        return c;
    }

    private static void menu(EdicolaContainer c, String action) throws Exception {
        // The drawer callback is a private field read by reflection; renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field f = EdicolaContainer.class.getDeclaredField("onItemClick");
        f.setAccessible(true);
        ((MenuDrawer.OnItemClick) f.get(c)).onClick(new Gson().fromJson("{action:'" + action + "'}", MenuItem.class), 0);
        idle();
    }

    private static void idle() {
        // Advances the fake clock by 400 ms and runs main-looper tasks due by then; work on other
        // threads is not awaited, hence BackendRule.waitFor where data loads.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static View schermo(EdicolaContainer c) {
        return c.getSupportFragmentManager().findFragmentById(R.id.container_fragment).getView();
    }

    /** Records an issue as the reader does, with a folder of files of the given sizes. */
    private static ConfigurationDB.DownloadedIssue scarica(String edition, String issue, int... sizes) throws Exception {
        ConfigurationDB.DownloadedIssue d = new ConfigurationDB.DownloadedIssue();
        d.newspaper = "CSP";
        d.edition = edition;
        d.issue = issue;
        d.description = "Numero " + issue;
        Context c = RuntimeEnvironment.getApplication();
        // The folder is named edition then issue, e.g. ROMA20250302, inside the app's files
        // directory.
        File dir = new File(c.getFilesDir(), edition + issue);
        dir.mkdirs();
        // One zero-filled file per size, named 0.jpg, 1.jpg and so on, so the folder holds the sum
        // of the sizes, e.g. 3000 and 2000 give 5000 bytes.
        for (int i = 0; i < sizes.length; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".jpg"))) {
                out.write(new byte[sizes[i]]);
            }
        }
        d.folder = dir.getPath();
        new ConfigurationDB(c).addDownloadedIssue(d);
        return d;
    }

    private static void assertReader(EdicolaContainer c, String issue, int page) {
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(Flipper.class.getName(), i.getComponent().getClassName());
        assertEquals(issue, i.getStringExtra("issue"));
        // The default -1 tells a missing page extra apart from page 0.
        assertEquals(page, i.getIntExtra("page", -1));
    }

    @Test
    public void archivioOnlineMostraGliArretratiDellEdizioneScelta() throws Exception {
        EdicolaContainer c = avvia(false);
        // The back issues load from the backend on other threads, so the test waits for them
        // before opening the screen.
        BackendRule.waitFor(() -> c.applicationDS.getArretrati() != null);
        menu(c, "open.arretrati");
        ListView edizioni = schermo(c).findViewById(R.id.lista_edizioni);
        RecyclerView numeri = schermo(c).findViewById(R.id.lista_arretrati);
        // From the backend's data: four editions and the first one's two issues. On a phone the
        // edition list stays hidden until the drawer button shows it; choosing position 3 lists
        // that edition's single issue and hides the list again.
        assertEquals(4, edizioni.getCount());
        assertEquals("Corriere Sportivo Roma", edizioni.getItemAtPosition(0));
        assertEquals(2, numeri.getAdapter().getItemCount());
        assertEquals(View.GONE, edizioni.getVisibility());
        c.findViewById(R.id.btn_drawer_smartphone).performClick();
        assertEquals(View.VISIBLE, edizioni.getVisibility());
        edizioni.performItemClick(null, 3, 3);
        assertEquals(1, numeri.getAdapter().getItemCount());
        assertEquals(View.GONE, edizioni.getVisibility());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void archivioSuTabletMostraPrimaLEdizioneInEvidenzaEResta() throws Exception {
        EdicolaContainer c = avvia(false);
        BackendRule.waitFor(() -> c.applicationDS.getArretrati() != null);
        menu(c, "open.arretrati");
        ListView edizioni = schermo(c).findViewById(R.id.lista_edizioni);
        // On a tablet the list starts with position 1 checked, not 0, and stays visible.
        assertEquals(1, edizioni.getCheckedItemPosition());
        assertEquals(View.VISIBLE, edizioni.getVisibility());
    }

    @Test
    public void archivioOfflineApreUnNumeroScaricato() throws Exception {
        scarica("MILANO", "20250302", 10);
        scarica("ROMA", "20250301", 10);
        EdicolaContainer c = avvia(true);
        ListView edizioni = schermo(c).findViewById(R.id.lista_edizioni);
        RecyclerView numeri = schermo(c).findViewById(R.id.lista_arretrati);
        // Two downloads in different editions give two rows labelled newspaper plus edition,
        // MILANO first, and that edition lists its one issue.
        assertEquals(2, edizioni.getCount());
        assertEquals("CSP MILANO", edizioni.getItemAtPosition(0));
        assertEquals(1, numeri.getAdapter().getItemCount());
        // Measuring and laying out give the RecyclerView a size so it binds rows; without them
        // getChildAt(0) is null.
        numeri.measure(0, 0);
        numeri.layout(0, 0, 300, 300);
        numeri.getChildAt(0).performClick();
        assertReader(c, "20250302", 0);
    }

    @Test
    public void preferitoSiApreAllaSuaPaginaESiCancella() throws Exception {
        scarica("ROMA", "20250302", 10);
        ConfigurationDB db = new ConfigurationDB(RuntimeEnvironment.getApplication());
        // Three favourites of one issue at pages 2, 3 and 4. The list labels each one higher, so
        // page 2 shows as pagina 3, while clicking position 1 opens the reader at the stored page
        // 3.
        for (int page = 2; page <= 4; page++) {
            ConfigurationDB.Favourite f = new ConfigurationDB.Favourite();
            f.newspaper = "CSP";
            f.edition = "ROMA";
            f.issue = "20250302";
            f.description = "Domenica";
            f.page = page;
            db.addFavourite(f);
        }
        EdicolaContainer c = avvia(true);
        c.findViewById(R.id.btn_preferiti).performClick();
        idle();
        ListView lista = (ListView) schermo(c);
        assertEquals("CSP ROMA - Domenica - pagina 3", lista.getItemAtPosition(0));
        assertEquals(View.VISIBLE, c.mDeletePref.getVisibility());
        assertEquals(View.VISIBLE, c.mBtnDeleteAllPref.getVisibility());
        lista.performItemClick(null, 1, 1);
        assertReader(c, "20250302", 3);
        // The reader adds a favourite; back from it, the list shows it and nothing is selected.
        ConfigurationDB.Favourite nuovo = db.getFavourites().get(2);
        nuovo.page = 7;
        db.addFavourite(nuovo);
        controller.pause().resume();
        assertEquals(4, lista.getCount());
        // Delete with nothing selected removes nothing. After a long click on position 1 it
        // removes page 3, leaving pages 2, 4 and 7, so index 1 holds page 4.
        c.mDeletePref.performClick();
        assertEquals(4, db.getFavourites().size());
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        c.mDeletePref.performClick();
        assertEquals(3, db.getFavourites().size());
        assertEquals(4, db.getFavourites().get(1).page);
        c.mBtnDeleteAllPref.performClick();
        assertEquals(0, lista.getCount());
        assertTrue(db.getFavourites().isEmpty());
    }

    @Test
    public void memoriaSommaLoSpazioECancellaUnNumero() throws Exception {
        // Files of 3000 and 2000 bytes plus 1500 give the 6500 total; comparing through
        // formatShortFileSize keeps the check independent of locale formatting.
        ConfigurationDB.DownloadedIssue d = scarica("ROMA", "20250302", 3000, 2000);
        scarica("MILANO", "20250301", 1500);
        EdicolaContainer c = avvia(true);
        menu(c, "open.memoria");
        // The screen's first child holds the total label at index 0 and a row per download after
        // it. The row at index 1 is the ROMA issue, and its second child deletes it.
        ViewGroup lista = (ViewGroup) ((ViewGroup) schermo(c)).getChildAt(0);
        TextView totale = (TextView) lista.getChildAt(0);
        assertEquals("Spazio occupato: " + Formatter.formatShortFileSize(c, 6500), totale.getText().toString());
        ((ViewGroup) lista.getChildAt(1)).getChildAt(1).performClick();
        assertFalse(new File(d.folder).exists());
        assertNull(new ConfigurationDB(c).getDownloadedIssue("CSP", "20250302", "ROMA"));
        totale = (TextView) lista.getChildAt(0);
        assertEquals("Spazio occupato: " + Formatter.formatShortFileSize(c, 1500), totale.getText().toString());
    }
}
