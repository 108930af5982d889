package it.taldalor.edicola.edicolasmartphone;

import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.Edicola;
import it.taldalor.edicola.main.EdicolaContainer;

/**
 * The phone newsstand: the newspapers in a row on top, the cover of the one at
 * "newspaper_position" and its editions below.
 */
public class SEdicola extends Edicola {

    public SEdicola() {
        layout = R.layout.fragment_sedicola;
        orientamentoTestate = RecyclerView.HORIZONTAL;
    }

    @Override
    protected void visualizzaPulsanti(EdicolaContainer edicolaContainer) {
        edicolaContainer.visualizzaProfilo();
        edicolaContainer.visualizzaMenu();
    }
}
