package it.taldalor.edicola.edicola;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class Edicola extends Fragment {
}
