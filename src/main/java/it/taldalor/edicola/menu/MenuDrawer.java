package it.taldalor.edicola.menu;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.savedstate.SavedStateRegistry;

import it.taldalor.edicola.R;
import it.taldalor.edicola.main.ApplicationDS;
import it.taldalor.utility.AppExecutors;
import it.telnomex.cache.AppSettings;
import it.telnomex.rest.CallAPI;
import it.telnomex.rest.model.menu.MenuItem;
import it.telnomex.rest.model.menu.MenuResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The side panel of the container's layout: the user's name and one row per item of
 * CallAPI.getMenu, opened and closed by the header's icon_menu. Positions count the rows shown.
 */
public class MenuDrawer {
    public interface OnItemClick {
        void onClick(MenuItem item, int position);
    }

    /** The actions that need no network: offline() keeps only these. */
    private static final List<String> AZIONI_OFFLINE = Arrays.asList("open.offline", "open.archivio", "open.preferiti", "open.memoria");
    private static final String STATO = "MenuDrawer";
    private final Activity activity;
    private final View pannello;
    private final TextView username;
    private final LinearLayout righe;
    private List<MenuItem> voci = new ArrayList<>();
    private OnItemClick onItemClick;
    private boolean soloOffline;
    private boolean aperto;
    private int selezionato = -1;

    /**
     * Loads the items off the main thread. Whether the panel is open and the highlighted row come
     * back after a rebuild through the activity's SavedStateRegistry.
     */
    public MenuDrawer(Activity activity) {
        this.activity = activity;
        pannello = activity.findViewById(R.id.menu_drawer);
        username = activity.findViewById(R.id.menu_username);
        righe = activity.findViewById(R.id.menu_voci);
        soloOffline = ((ApplicationDS) activity.getApplication()).isApplicationOffline();
        SavedStateRegistry registro = ((ComponentActivity) activity).getSavedStateRegistry();
        Bundle stato = registro.consumeRestoredStateForKey(STATO);
        if (stato != null) {
            aperto = stato.getBoolean("aperto");
            selezionato = stato.getInt("selezionato");
        }
        registro.registerSavedStateProvider(STATO, () -> {
            Bundle b = new Bundle();
            b.putBoolean("aperto", aperto);
            b.putInt("selezionato", selezionato);
            return b;
        });
        activity.findViewById(R.id.icon_menu).setOnClickListener(v -> apri(!aperto));
        AppExecutors.getInstance().networkIO().execute(() -> {
            final MenuResponse response = CallAPI.getMenu(activity);
            activity.runOnUiThread(() -> {
                if (response != null && response.getResult() != null && response.getResult().getData() != null) {
                    voci = response.getResult().getData();
                    mostraVoci();
                }
            });
        });
    }

    private void mostraVoci() {
        righe.removeAllViews();
        for (final MenuItem item : voci) {
            if (soloOffline && !AZIONI_OFFLINE.contains(item.getAction())) {
                continue;
            }
            final int position = righe.getChildCount();
            TextView riga = new TextView(activity);
            riga.setText(item.getTitle());
            riga.setTextSize(18);
            riga.setPadding(32, 24, 32, 24);
            riga.setOnClickListener(v -> {
                setSelectedItem(position);
                chiudiMenu();
                onItemClick.onClick(item, position);
            });
            righe.addView(riga);
        }
        setSelectedItem(selezionato);
    }

    public void setOnItemClickListener(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /** Highlights the row at position; -1 highlights none. */
    public void setSelectedItem(int position) {
        selezionato = position;
        for (int i = 0; i < righe.getChildCount(); i++) {
            righe.getChildAt(i).setSelected(i == position);
            righe.getChildAt(i).setBackgroundColor(i == position ? 0xFFCFE3F7 : Color.TRANSPARENT);
        }
    }

    private void apri(boolean apri) {
        aperto = apri;
        pannello.setVisibility(apri ? View.VISIBLE : View.GONE);
    }

    public void chiudiMenu() {
        apri(false);
    }

    /** Keeps only the rows whose action works with no network; the highlight is cleared. */
    public void offline() {
        soloOffline = true;
        selezionato = -1;
        mostraVoci();
    }

    /** The logged user's name, or nothing when logged out. */
    public void setUsername(Activity activity) {
        username.setText(AppSettings.isLogged(activity) ? AppSettings.getUsername(activity) : null);
    }

    /** Shows the panel open or closed as it was, also after a rebuild. */
    public void onResume() {
        apri(aperto);
    }

    /** The state was already written by the registry's provider during the activity's save. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
