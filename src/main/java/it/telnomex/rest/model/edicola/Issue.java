package it.telnomex.rest.model.edicola;

/**
 * One issue. issue is its date as yyyyMMdd; position is the newspaper's position in the list the
 * issue came with. The cover paths are relative to Params.getDeployUrl().
 */
public class Issue {

    private String issue;

    private String issueDescription;

    private int position;

    private String coverLow;

    private String coverLow2x;

    private String coverHigh;

    private String coverHigh2x;

    private double coverWidth;

    private double coverHeight;

    public String getIssue() {
        return issue;
    }

    public String getIssueDescription() {
        return issueDescription;
    }

    public int getPosition() {
        return position;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    public double getCoverWidth() {
        return coverWidth;
    }

    public double getCoverHeight() {
        return coverHeight;
    }
}
