package it.taldalor.edicola.memoriaoccupata;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class MemoriaOccupata extends Fragment {
}
