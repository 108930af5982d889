/*
 * Robolectric tests that start EdicolaContainer against the backend rule's server and check the
 * newsstand screen on a phone and on an xlarge screen, the path from picking a newspaper and an
 * edition to the arguments handed to the paywall dialog, and how the pager and list adapters
 * handle sparse data. start() builds the activity and polls until the editions list has rows.
 * assertNewsstand() then compares the fragment class in the container and the visible texts, which
 * texts() gathers with a depth-first walk of the view tree. Each test builds its own activity,
 * while the rule is shared by the whole class.
 */
package it.taldalor.edicola.edicola;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import it.taldalor.edicola.BackendRule;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.list.EdicolalistAdapterRecycler;
import it.taldalor.edicola.edicola.pager.EdicolaPagerAdapter;
import it.taldalor.edicola.edicolasmartphone.SEdicola;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.edicola.views.PaywallDialogEdition;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EdicolaTest {

    /**
     * As a JUnit class rule it is applied once around all the tests of this class, so every test
     * talks to the same backend instance.
     */
    @ClassRule
    public static BackendRule backend = new BackendRule();

    /** Starts the app and waits for the newsstand's editions list to fill. */
    private static EdicolaContainer start() {
        // setup() drives the activity through create, start, resume and visible, so the newsstand
        // fragment is attached before the wait begins.
        EdicolaContainer container = Robolectric.buildActivity(EdicolaContainer.class).setup().get();
        // The list is filled asynchronously from the backend, so this polls; the null check comes
        // first because the list view may not be attached yet when polling starts.
        BackendRule.waitFor(() -> container.findViewById(R.id.lista_edizioni) != null
                && ((RecyclerView) container.findViewById(R.id.lista_edizioni)).getChildCount() > 0);
        return container;
    }

    /** The screen shown, and its texts in tree order: newspapers, the cover's issue, editions. */
    private static void assertNewsstand(EdicolaContainer container, Class<?> screen) {
        // The fragment currently in container_fragment is the screen; comparing exact classes
        // means a subclass of the expected screen would fail.
        assertEquals(screen, container.getSupportFragmentManager().findFragmentById(R.id.container_fragment).getClass());
        // The order is tree order, so it shows the layout: newspaper rows first, then the cover's
        // issue text, then the edition rows; only texts on screen count.
        assertEquals(Arrays.asList("Corriere Sportivo", "Il Giorno di Valle", "Lunedì 3 marzo 2025", "Roma", "Milano"),
                texts(container.findViewById(R.id.container_fragment), new ArrayList<>()));
    }

    /**
     * Fills and returns the same list passed in, visiting views in pre-order; isShown() also
     * checks every ancestor, so the children of a hidden group are walked but none of their texts
     * are added.
     */
    private static List<String> texts(View view, List<String> list) {
        if (view instanceof TextView && view.isShown()) {
            list.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), list);
            }
        }
        return list;
    }

    @Test
    public void phoneStartsOnTheNewsstand() {
        // With the default qualifiers the app runs as a phone, whose newsstand screen is SEdicola.
        assertNewsstand(start(), SEdicola.class);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletStartsOnTheNewsstand() {
        // The xlarge qualifier makes the app run as a tablet, which uses the Edicola fragment
        // instead.
        assertNewsstand(start(), Edicola.class);
    }

    /** Picking the second newspaper, then its second edition, moves the cover; tapping it asks for that issue. */
    @Test
    @Config(qualifiers = "xlarge")
    public void pickedEditionOpensItsIssue() {
        EdicolaContainer container = start();
        RecyclerView testate = container.findViewById(R.id.lista_testate);
        RecyclerView edizioni = container.findViewById(R.id.lista_edizioni);
        // Choosing another newspaper reloads the editions asynchronously, so the wait checks both
        // the new row count and the label of the second row before clicking it.
        testate.getChildAt(1).performClick();
        BackendRule.waitFor(() -> edizioni.getChildCount() == 2
                && "Nord".equals(((TextView) edizioni.getChildAt(1)).getText().toString()));
        // Picking an edition moves the cover pager to it; the cover tap that follows then asks for
        // that edition's issue.
        edizioni.getChildAt(1).performClick();
        container.findViewById(R.id.itempager_img_cover).performClick();
        BackendRule.waitFor(() -> container.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG) != null);
        // The request travels to the paywall only as fragment arguments, so the bundle shows which
        // newspaper, edition, issue code, description and position were asked for.
        Bundle issue = container.getSupportFragmentManager().findFragmentByTag(PaywallDialogEdition.TAG).getArguments();
        assertEquals(Arrays.asList("GDV", "NORD", "20250303", "3 marzo 2025", 1), Arrays.asList(issue.getString("NEWSPAPER"),
                issue.getString("EDITION"), issue.getString("ISSUE"), issue.getString("ISSUE_DESCRIPTION"), issue.getInt("POSITION")));
    }

    /** A newspaper with no editions gets an empty page; a row's item is its edition's first issue. */
    @Test
    public void adaptersOnFewEditionsAndIssues() {
        Context context = RuntimeEnvironment.getApplication();
        // Gson builds an item whose editions list is present but empty, the edge case the pager
        // must handle.
        NewsstandItem none = new Gson().fromJson("{\"editions\":[]}", NewsstandItem.class);
        // instantiateItem() inflates page 0 into a throwaway FrameLayout and returns its view,
        // which is then inspected directly.
        View page = (View) new EdicolaPagerAdapter(Arrays.asList(none), context).instantiateItem(new FrameLayout(context), 0);
        // With no edition to read, the edition label is left empty.
        assertEquals("", ((TextView) page.findViewById(R.id.text_edizione_pager)).getText().toString());
        // The test passes only if tapping the cover of an edition-less page completes without
        // throwing.
        page.findViewById(R.id.itempager_img_cover).performClick();
        NewsstandItem two = new Gson().fromJson("{\"editions\":[{\"issues\":[{\"issue\":\"20250303\"}]},"
                + "{\"issues\":[{\"issue\":\"20250302\"}]}]}", NewsstandItem.class);
        // Two editions, each with one issue: row 1 must yield the first issue of the second
        // edition, so the item comes from the edition at that index.
        assertEquals("20250302", new EdicolalistAdapterRecycler(two.getEditions(), context, false, true).getItem(1).getIssue());
    }
}
