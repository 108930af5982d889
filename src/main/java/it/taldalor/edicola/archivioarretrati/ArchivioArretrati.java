/*
 * Builds two parallel lists, nomi for the names in the side list and edizioni for what each name
 * opens, then fills the grid adapter with the chosen entry's issues. The TYPE argument picks the
 * source: the back issues held by ApplicationDS, one entry per Edition, or the downloaded issues
 * from ConfigurationDB grouped by newspaper and edition. mostraEdizione records the chosen index
 * in selected, and apriIssue reads it, so a grid position refers to the edition currently shown.
 */
package it.taldalor.edicola.archivioarretrati;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.db.ConfigurationDB;
import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.edicola.main.EdicolaContainer;
import it.taldalor.utility.Utility;
import it.telnomex.rest.model.edicola.Edition;
import it.telnomex.rest.model.edicola.Issue;
import it.telnomex.rest.model.edicola.NewsstandItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The archive: a list of editions and the chosen edition's issues. Online the editions of the back
 * issues, offline those of the downloaded issues. On a phone the editions list is a drawer that
 * apriChiudiDrawer opens and closes.
 */
public class ArchivioArretrati extends Fragment {
    /**
     * Index-aligned with edizioni: the name at index i labels the entry at index i.
     */
    private List<String> nomi;
    /** Online: each edition's Edition; offline: each edition's downloaded issues. */
    private List<Object> edizioni;
    /**
     * Index into nomi and edizioni of the edition whose issues fill the grid.
     */
    private int selected;
    private ListView listaEdizioni;
    private ArchivioArretratiAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_archivio, container, false);
        ArchivioArretratiAdapter.Type type = (ArchivioArretratiAdapter.Type) getArguments().getSerializable("TYPE");
        nomi = new ArrayList<>();
        edizioni = new ArrayList<>();
        List<NewsstandItem> arretrati = ((ApplicationDS) getActivity().getApplication()).getArretrati();
        // Until the back issues have loaded, getArretrati returns null and the online list stays
        // empty.
        if (type == ArchivioArretratiAdapter.Type.ARCHIVE_ONLINE && arretrati != null) {
            for (NewsstandItem item : arretrati) {
                for (Edition e : item.getEditions()) {
                    nomi.add(e.getNewspaperDescription() + " " + e.getEditionDescription());
                    edizioni.add(e);
                }
            }
        } else if (type == ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE) {
            // Rows arrive ordered by issue descending, so each group keeps that order. Example:
            // two rows for newspaper A, edition X and one for A, Y give the names "A X" and "A Y",
            // the first with a list of two issues.
            for (ConfigurationDB.DownloadedIssue d : new ConfigurationDB(getContext()).getDownloadedIssues()) {
                String nome = d.newspaper + " " + d.edition;
                if (!nomi.contains(nome)) {
                    nomi.add(nome);
                    edizioni.add(new ArrayList<ConfigurationDB.DownloadedIssue>());
                }
                ((List<ConfigurationDB.DownloadedIssue>) edizioni.get(nomi.indexOf(nome))).add(d);
            }
        }
        // A missing argument gives 0, and an index past the end, for example 4 with three names,
        // falls back to 0.
        selected = getArguments().getInt("selected_child");
        if (selected >= nomi.size()) {
            selected = 0;
        }

        adapter = new ArchivioArretratiAdapter(type, new ArchivioArretratiAdapter.OnIssueClick() {
            @Override
            public void onClick(int position) {
                apriIssue(position);
            }
        });
        RecyclerView griglia = view.findViewById(R.id.lista_arretrati);
        // Three columns on a normal-size screen, five otherwise.
        griglia.setLayoutManager(new GridLayoutManager(getContext(), Utility.isNormalScreen(getContext()) ? 3 : 5));
        griglia.setAdapter(adapter);

        listaEdizioni = view.findViewById(R.id.lista_edizioni);
        listaEdizioni.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listaEdizioni.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, nomi));
        listaEdizioni.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                mostraEdizione(position);
                // On a normal-size screen the list is a drawer, so picking an edition also closes
                // it.
                if (Utility.isNormalScreen(getContext())) {
                    apriChiudiDrawer();
                }
            }
        });
        // On a phone the drawer starts closed, and apriChiudiDrawer shows it.
        if (Utility.isNormalScreen(getContext())) {
            listaEdizioni.setVisibility(View.GONE);
        }
        // With no editions there is nothing to select, and edizioni.get would throw, so the grid
        // stays empty.
        if (!nomi.isEmpty()) {
            mostraEdizione(selected);
        }
        return view;
    }

    private void mostraEdizione(int position) {
        selected = position;
        listaEdizioni.setItemChecked(position, true);
        Object edizione = edizioni.get(position);
        // An online entry yields its Edition's Issue list, while an offline entry is already a
        // list of DownloadedIssue; the adapter's type must match.
        adapter.setItems(edizione instanceof Edition ? ((Edition) edizione).getIssues() : (List<?>) edizione);
    }

    private void apriIssue(int position) {
        EdicolaContainer container = (EdicolaContainer) getActivity();
        Object edizione = edizioni.get(selected);
        if (edizione instanceof Edition) {
            Edition e = (Edition) edizione;
            Issue i = e.getIssues().get(position);
            // Online issues pass the position carried by the Issue, while downloaded issues open
            // at 0.
            container.apriIssue(e.getNewspaper(), e.getEdition(), i.getIssue(), i.getIssueDescription(), i.getPosition());
        } else {
            ConfigurationDB.DownloadedIssue d = ((List<ConfigurationDB.DownloadedIssue>) edizione).get(position);
            container.apriIssue(d.newspaper, d.edition, d.issue, d.description, 0);
        }
    }

    public void apriChiudiDrawer() {
        // The container shows the drawer button before its delayed transaction adds this view.
        if (listaEdizioni != null) {
            // Switches between visible and gone.
            listaEdizioni.setVisibility(listaEdizioni.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }
}
