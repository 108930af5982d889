package it.taldalor.edicola.archivioarretrati;

// SKELETON: filled by its own issue.
public class ArchivioArretratiAdapter {
    public enum Type {
        ARCHIVE_ONLINE, ARCHIVE_OFFLINE
    }
}
