/*
 * Lists the saved favourite pages in a ListView built in code and lets the reader open or delete
 * them. carica reads the favourites from ConfigurationDB into preferiti and builds one text row
 * per entry in the same order, so a list position is also an index into preferiti. onResume
 * reloads the rows and wires the container's two delete buttons to this list, and onPause hides
 * them. A long press only checks a row; deletion happens when the header button is pressed.
 */
package it.taldalor.edicola.preferiti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.db.ConfigurationDB;
import it.taldalor.edicola.main.EdicolaContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite pages. A tap opens the issue at that page; a long press selects the row that the
 * header's delete button removes.
 */
public class Preferiti extends Fragment {
    private ConfigurationDB db;
    private List<ConfigurationDB.Favourite> preferiti;
    private ListView lista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        db = new ConfigurationDB(getContext());
        lista = new ListView(getContext());
        // Single choice lets a long-pressed row stay checked, and the activated row layout set in
        // carica draws that checked state.
        lista.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // preferiti was filled by carica in onResume, in the same order as the rows, so
                // position picks the tapped favourite.
                ConfigurationDB.Favourite f = preferiti.get(position);
                ((EdicolaContainer) getActivity()).apriIssue(f.newspaper, f.edition, f.issue, f.description, f.page, position, -1);
            }
        });
        lista.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the row is not also opened by the
                // click listener.
                lista.setItemChecked(position, true);
                return true;
            }
        });
        return lista;
    }

    private void carica() {
        preferiti = db.getFavourites();
        List<String> righe = new ArrayList<>();
        for (ConfigurationDB.Favourite f : preferiti) {
            // page is stored 0-based, so a favourite saved on the first page (page 0) reads
            // "pagina 1".
            righe.add(f.newspaper + " " + f.edition + " - " + f.description + " - pagina " + (f.page + 1));
        }
        // Checked positions belong to the old rows; clearing them stops a stale check from
        // pointing at a different favourite after a delete.
        lista.clearChoices();
        lista.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, righe));
    }

    /**
     * The rows are loaded each time the screen is shown, as the reader may have changed them. The
     * container's refreshMenuButtons hides the delete buttons, so they are shown here, after it,
     * and hidden again when this screen goes.
     */
    @Override
    public void onResume() {
        super.onResume();
        carica();
        EdicolaContainer container = (EdicolaContainer) getActivity();
        container.mDeletePref.setVisibility(View.VISIBLE);
        container.mBtnDeleteAllPref.setVisibility(View.VISIBLE);
        container.mDeletePref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = lista.getCheckedItemPosition();
                // With no row long-pressed the position is INVALID_POSITION and the press does
                // nothing.
                if (position != ListView.INVALID_POSITION) {
                    db.deleteFavourite(preferiti.get(position).id);
                    carica();
                }
            }
        });
        container.mBtnDeleteAllPref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                db.deleteAllFavourites();
                carica();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        EdicolaContainer container = (EdicolaContainer) getActivity();
        container.mDeletePref.setVisibility(View.GONE);
        container.mBtnDeleteAllPref.setVisibility(View.GONE);
    }
}
