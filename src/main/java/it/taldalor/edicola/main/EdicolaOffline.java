package it.taldalor.edicola.main;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class EdicolaOffline extends Fragment {
}
