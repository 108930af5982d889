package it.taldalor.edicola.webchild;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class WebChildFragment extends Fragment {
}
