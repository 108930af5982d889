package it.telnomex.rest.model.edicola;

import it.telnomex.rest.model.auth.ScalareData;

import java.util.List;

/**
 * One newspaper with its editions.
 */
public class NewsstandItem {

    private List<Edition> editions;

    /**
     * Sent only when the newsstand is asked with includeScalare and credits are held for this
     * newspaper.
     */
    private ScalareData scalare;

    public List<Edition> getEditions() {
        return editions;
    }

    public ScalareData getScalare() {
        return scalare;
    }
}
