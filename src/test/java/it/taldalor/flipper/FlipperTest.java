/*
 * Checks the issue reader: a logged-in user opens an authorised issue, the reader downloads its
 * four pages and shows the requested page, and the download is recorded in ConfigurationDB with
 * its description, folder and a size equal to the sum of the page files. Then, with the backend
 * unreachable, the same issue opens from the stored pages at page 0 and a favourite is saved from
 * the last page. openReader() waits for the intent EdicolaContainer starts and builds Flipper from
 * it. shown() finds the pager child whose left edge matches the scroll position, the page on
 * screen, and reports the page count, the current item and that page's pixel colour, which is
 * compared with the colour decoded from the matching deploy image.
 */
package it.taldalor.flipper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import it.db.ConfigurationDB;
import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.EdicolaContainer;
import it.telnomex.rest.Params;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class FlipperTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    private static Flipper openReader(EdicolaContainer container) {
        BackendRule.waitFor(() -> shadowOf(container).peekNextStartedActivity() != null);
        // The intent is consumed here, so every call waits for a newly started activity.
        return Robolectric.buildActivity(Flipper.class, shadowOf(container).getNextStartedActivity()).setup().get();
    }

    /** The pager's page count, its current page and the color of the image it shows. */
    private static String shown(Flipper reader) {
        ViewPager pager = reader.findViewById(R.id.pager);
        // Pages are set up after download, so this polls until the adapter is set and at least one
        // page view exists.
        BackendRule.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = (ImageView) pager.getChildAt(i);
            // Neighbouring pages are kept as children too; only the child whose left edge equals
            // the scroll offset is the page on screen.
            if (image.getLeft() == pager.getScrollX()) {
                Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
                // For example, the first opening must give "4 2 " plus the blue pixel: four pages,
                // index 2 current, blue page shown.
                return pager.getAdapter().getCount() + " " + pager.getCurrentItem() + " " + bitmap.getPixel(1, 1);
            }
        }
        // Returned when no child lines up with the scroll offset, so the assertion fails with a
        // readable value.
        return "none";
    }

    private static int color(InputStream png) {
        // Decoding the same resource the server sends gives the colour to expect, at the same
        // pixel shown() reads.
        return BitmapFactory.decodeStream(png).getPixel(1, 1);
    }

    @Test
    public void authorisedIssue_downloadsAndShowsPages_thenOpensWithNoNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendRule.login(context, "mario.rossi@example.com");
        EdicolaContainer container = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        // CSP/ROMA/20250303 has the pages red, gray, blue, yellow; Mario's subscription opens it.
        container.apriIssue("CSP", "ROMA", "20250303", "Lunedì 3 marzo 2025", 2, 0, -1);
        Flipper reader = openReader(container);
        assertEquals("4 2 " + color(getClass().getResourceAsStream("/server/deploy/blue.png")), shown(reader));
        ConfigurationDB db = new ConfigurationDB(context);
        // The download record is looked up by newspaper, issue, then edition, an order different
        // from apriIssue's arguments.
        ConfigurationDB.DownloadedIssue record = db.getDownloadedIssue("CSP", "20250303", "ROMA");
        assertEquals("Lunedì 3 marzo 2025", record.description);
        long size = 0;
        // Pages are stored as 1.png to 4.png in the record's folder, and the recorded size must
        // equal the sum of their lengths.
        for (int page = 1; page <= 4; page++) {
            size += new File(record.folder, page + ".png").length();
        }
        assertEquals(size, record.size);
        // The last stored page must match the server's image byte for byte.
        assertArrayEquals(getClass().getResourceAsStream("/server/deploy/yellow.png").readAllBytes(),
                Files.readAllBytes(new File(record.folder, "4.png").toPath()));

        // With the backend unreachable, the reader can only open from the pages stored by the
        // first opening.
        System.setProperty(Params.BACKEND_PROPERTY, "http://127.0.0.1:1/");
        try {
            container.apriIssue("CSP", "ROMA", "20250303", "Lunedì 3 marzo 2025", 0);
            Flipper offline = openReader(container);
            assertEquals("4 0 " + color(getClass().getResourceAsStream("/server/deploy/red.png")), shown(offline));
            ((ViewPager) offline.findViewById(R.id.pager)).setCurrentItem(3);
            offline.findViewById(R.id.btn_preferito).performClick();
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests pointing
            // at the unreachable port.
            System.setProperty(Params.BACKEND_PROPERTY, backend.server.baseUrl());
        }
        // The favourite saved offline is the first in the list and must carry the issue's keys,
        // its description and page 3.
        ConfigurationDB.Favourite favourite = db.getFavourites().get(0);
        assertEquals("CSP ROMA 20250303 Lunedì 3 marzo 2025 3", favourite.newspaper + " " + favourite.edition + " "
                + favourite.issue + " " + favourite.description + " " + favourite.page);
    }
}
