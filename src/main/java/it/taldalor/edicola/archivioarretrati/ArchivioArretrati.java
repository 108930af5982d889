package it.taldalor.edicola.archivioarretrati;

import androidx.fragment.app.Fragment;

// SKELETON: filled by its own issue.
public class ArchivioArretrati extends Fragment {
    public void apriChiudiDrawer() {
    }
}
