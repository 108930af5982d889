/*
 * Read-only model of one edition: newspaper and edition codes, their descriptions, and its Issue
 * list. Getters hand back fields as bound; getIssues returns the bound list itself, not a copy.
 */
package it.telnomex.rest.model.edicola;

import java.util.List;

/**
 * One edition of a newspaper, with its issues newest first.
 */
public class Edition {

    private String newspaper;

    private String edition;

    private String newspaperDescription;

    private String editionDescription;

    private List<Issue> issues;

    public String getNewspaper() {
        return newspaper;
    }

    public String getEdition() {
        return edition;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public List<Issue> getIssues() {
        return issues;
    }
}
