/*
 * Shows the newsstand once CallAPI.getNewsstand answers. The request runs on the network executor,
 * and the result is passed to the main thread, where mostraEdicola wires up two lists and a cover
 * pager. Picking a newspaper swaps the editions list and moves the pager to that newspaper's first
 * edition; picking an edition keeps the pager's newspaper and changes only the edition. Subclasses
 * change layout, orientamentoTestate and visualizzaPulsanti; onCreateView reads the fields, so
 * they must be set before it runs, for example in a constructor.
 */
package it.taldalor.edicola.edicola;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.list.EdicolalistAdapterRecycler;
import it.taldalor.edicola.edicola.pager.EdicolaPagerAdapter;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.AppExecutors;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.edicola.EdicolaResponse;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The tablet newsstand: newspapers on the left (the first edition of each stands for it), the
 * picked one's cover in the middle, its editions on the right.
 */
public class Edicola extends Fragment {

    /**
     * Layout inflated by onCreateView; it must contain lista_testate, lista_edizioni and
     * pager_copertina.
     */
    protected int layout = R.layout.fragment_edicola;
    protected int orientamentoTestate = RecyclerView.VERTICAL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(layout, container, false);
        EdicolaContainer edicolaContainer = (EdicolaContainer) getActivity();
        visualizzaPulsanti(edicolaContainer);
        edicolaContainer.refreshMenuButtons();
        // The activity is captured here, on the main thread, so the background call can use it.
        final Context context = getActivity();
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                final EdicolaResponse response = CallAPI.getNewsstand(context, false);
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null response or null data leaves the screen empty.
                        if (response != null && response.getResult().getData() != null) {
                            mostraEdicola(view, context, response.getResult().getData());
                        }
                    }
                });
            }
        });
        return view;
    }

    protected void visualizzaPulsanti(EdicolaContainer edicolaContainer) {
        edicolaContainer.visualizzaArchivio();
        edicolaContainer.visualizzaPreferiti();
        edicolaContainer.visualizzaProfilo();
        edicolaContainer.visualizzaMenu();
    }

    private void mostraEdicola(View view, Context context, final List<NewsstandItem> items) {
        // Without arguments the first newspaper is shown; the index must fall within items.
        int position = getArguments() != null ? getArguments().getInt("newspaper_position") : 0;
        List<Edition> testate = new ArrayList<>();
        for (NewsstandItem item : items) {
            // The first edition of each newspaper stands for that newspaper in the newspapers
            // list.
            testate.add(item.getEditions().get(0));
        }
        final EdicolalistAdapterRecycler listaTestate = new EdicolalistAdapterRecycler(testate, context, false, false);
        final EdicolalistAdapterRecycler listaEdizioni = new EdicolalistAdapterRecycler(items.get(position).getEditions(), context, false, true);
        final EdicolaPagerAdapter pagerAdapter = new EdicolaPagerAdapter(items, context);
        listaTestate.setSelected(position);
        // Starts on the chosen newspaper's first edition.
        pagerAdapter.setCurrentIssueIndex(position, 0, false);

        listaTestate.setOnClickListener((issue, pos) -> {
            // Redraws the newspapers so the selection mark moves; the editions list restarts at
            // its first entry, matching the pager's edition index 0.
            listaTestate.notifyDataSetChanged();
            listaEdizioni.setSelected(0);
            listaEdizioni.setItems(items.get(pos).getEditions());
            pagerAdapter.setCurrentIssueIndex(pos, 0, true);
        });
        listaEdizioni.setOnClickListener((issue, pos) -> {
            listaEdizioni.notifyDataSetChanged();
            // The newspaper index comes from the pager, which the newspaper click keeps up to
            // date.
            pagerAdapter.setCurrentIssueIndex(pagerAdapter.getCurrentIssueIndex(), pos, true);
        });

        RecyclerView recyclerTestate = view.findViewById(R.id.lista_testate);
        // orientamentoTestate lets a subclass lay the newspapers out in a row.
        recyclerTestate.setLayoutManager(new LinearLayoutManager(context, orientamentoTestate, false));
        recyclerTestate.setAdapter(listaTestate);
        RecyclerView recyclerEdizioni = view.findViewById(R.id.lista_edizioni);
        recyclerEdizioni.setLayoutManager(new LinearLayoutManager(context));
        recyclerEdizioni.setAdapter(listaEdizioni);
        ((ViewPager) view.findViewById(R.id.pager_copertina)).setAdapter(pagerAdapter);
    }
}
