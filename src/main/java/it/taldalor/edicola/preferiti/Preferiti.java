package it.taldalor.edicola.preferiti;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class Preferiti extends Fragment {
}
