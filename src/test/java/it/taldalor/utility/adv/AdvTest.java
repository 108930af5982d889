/*
 * Robolectric tests of the ad factory and the analytics wrapper: a Google banner and interstitial,
 * a standard ad that loads an image from the backend, and a page-turn event logged under the
 * FirebaseAnalytics tag. All ads report through one callback that appends to results. Tests poll
 * until the list reaches the expected size, advancing the main looper on each poll.
 */
package it.taldalor.utility.adv;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import it.taldalor.analytics.DSAnalytics;
import it.taldalor.edicola.BackendRule;
import it.taldalor.utility.adv.kotlin.*;
import it.telnomex.rest.Params;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdvTest {

    @ClassRule
    public static BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /** What each ad reported: the ad or its view when loaded, "ko" when it failed. */
    private final List<Object> results = new ArrayList<>();
    /**
     * Entries land in completion order, so assertions that index into results depend on which ad
     * reports first.
     */
    private final AdvCallBack callBack = new AdvCallBack() {
        public void loadSuccess(Object adv) {
            results.add(adv);
        }

        public void loadFailed(Object adv) {
            results.add("ko");
        }
    };

    /** Picasso hands its results over after 200 ms of looper time. */
    private void waitResults(int size) {
        BackendRule.waitFor(() -> {
            // Each poll moves looper time on by 200 ms, so image results that Picasso delivers
            // late still reach the callback.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return results.size() == size;
        });
    }

    @Test
    public void googleBannerAndInterstitial() {
        AdSize box = new AdSize(300, 250);
        FactoryAdv.getAdv(AdvType.GOOGLE, context, "/1/b", asList(AdSize.BANNER, box), callBack).loadBanner();
        // An interstitial takes no sizes, hence the empty list.
        FactoryAdv.getAdv(AdvType.GOOGLE, context, "/1/i", asList(), callBack).loadInterstitial();
        waitResults(2);
        // The banner is expected first; it reports its view, carrying the unit id and the sizes
        // passed in.
        assertEquals("/1/b", ((AdManagerAdView) results.get(0)).getAdUnitId());
        assertArrayEquals(new AdSize[]{AdSize.BANNER, box}, ((AdManagerAdView) results.get(0)).getAdSizes());
        assertTrue(GoogleAdv.getIsLoaded());
        // The interstitial reports the same object that GoogleAdv keeps statically.
        assertSame(GoogleAdv.getInterstitial(), results.get(1));
    }

    @Test
    public void standardLoadsImageOrFails() {
        ImageView view = new ImageView(context);
        String cover = Params.getDeployUrl() + "covers/CSP/ROMA/20250303/";
        FactoryAdv.getAdv(AdvType.STANDARD, view, context, cover + "low.png", asList(), callBack).loadBanner();
        waitResults(1);
        assertNotNull(view.getDrawable());
        // This image is not on the backend, so the load fails and the callback adds "ko".
        FactoryAdv.getAdv(AdvType.STANDARD, view, context, cover + "x.png", asList(), callBack).loadBanner();
        waitResults(2);
        // A successful standard load reports the ImageView it filled.
        assertEquals(asList(view, "ko"), results);
    }

    @Test
    public void analyticsLogsEventWithParams() {
        DSAnalytics.cambioPagina(context, "CSP", "ROMA", "20250303", 12);
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        // The parameters come out in sorted string order (upper-case names before lower-case
        // ones), so the expected list depends on that order; the page number is logged as text.
        assertEquals(asList("event: PAGE_TURNER", "param: EDITION = ROMA", "param: ISSUE = 20250303",
                "param: NEWSPAPER = CSP", "param: PAGINA = 12", "param: item_id = PAGE_TURNER",
                "param: value = PAGE_READ"), lines);
    }
}
