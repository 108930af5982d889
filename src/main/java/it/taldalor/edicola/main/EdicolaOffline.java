/*
 * Opens the archive on the downloaded issues by setting TYPE to ARCHIVE_OFFLINE; with no
 * selected_child argument it starts on the first edition.
 */
package it.taldalor.edicola.main;

import android.os.Bundle;

import it.taldalor.edicola.archivioarretrati.ArchivioArretrati;
import it.taldalor.edicola.archivioarretrati.ArchivioArretratiAdapter;

/**
 * The offline archive: the downloaded issues.
 */
public class EdicolaOffline extends ArchivioArretrati {
    public EdicolaOffline() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TYPE", ArchivioArretratiAdapter.Type.ARCHIVE_OFFLINE);
        setArguments(bundle);
    }
}
