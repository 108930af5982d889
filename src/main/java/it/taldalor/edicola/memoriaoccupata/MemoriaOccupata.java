/*
 * Builds its rows in code inside a scroll view. carica reads the downloaded issues from
 * ConfigurationDB, measures each issue's folder on disk with dimensione, and adds a row with the
 * size and a delete button. The button removes the folder with elimina and then the table row, and
 * calls carica again, which clears and rebuilds the list and the total.
 */
package it.taldalor.edicola.memoriaoccupata;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.db.ConfigurationDB;

import java.io.File;

/**
 * Each downloaded issue with the space its files take, the total, and a delete for each.
 */
public class MemoriaOccupata extends Fragment {
    private LinearLayout lista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        lista = new LinearLayout(getContext());
        lista.setOrientation(LinearLayout.VERTICAL);
        lista.setPadding(24, 24, 24, 24);
        scroll.addView(lista);
        carica();
        return scroll;
    }

    private void carica() {
        lista.removeAllViews();
        final ConfigurationDB db = new ConfigurationDB(getContext());
        TextView totale = new TextView(getContext());
        // Added first so the total sits at the top; its text is set after the loop, once the sum
        // is known.
        lista.addView(totale);
        long somma = 0;
        for (final ConfigurationDB.DownloadedIssue d : db.getDownloadedIssues()) {
            long spazio = dimensione(new File(d.folder));
            somma += spazio;
            LinearLayout riga = new LinearLayout(getContext());
            TextView testo = new TextView(getContext());
            testo.setText(d.newspaper + " " + d.edition + " - " + d.description + ": "
                    + Formatter.formatShortFileSize(getContext(), spazio));
            // A zero width with weight 1 gives the text all the room the button leaves.
            riga.addView(testo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button elimina = new Button(getContext());
            elimina.setText("Elimina");
            elimina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    elimina(new File(d.folder));
                    // The argument order, newspaper, issue, edition, follows
                    // deleteDownloadedIssue.
                    db.deleteDownloadedIssue(d.newspaper, d.issue, d.edition);
                    carica();
                }
            });
            riga.addView(elimina);
            lista.addView(riga);
        }
        totale.setText("Spazio occupato: " + Formatter.formatShortFileSize(getContext(), somma));
    }

    private static long dimensione(File file) {
        File[] files = file.listFiles();
        // listFiles returns null for a plain file, so that file's length counts; a missing path
        // counts as 0.
        if (files == null) {
            return file.length();
        }
        long somma = 0;
        for (File f : files) {
            somma += dimensione(f);
        }
        return somma;
    }

    private static void elimina(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are deleted first because File.delete does not remove a directory that
                // still has entries.
                elimina(f);
            }
        }
        file.delete();
    }
}
