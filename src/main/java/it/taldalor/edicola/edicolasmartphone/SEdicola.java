package it.taldalor.edicola.edicolasmartphone;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class SEdicola extends Fragment {
}
