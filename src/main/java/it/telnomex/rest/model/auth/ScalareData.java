package it.telnomex.rest.model.auth;

/**
 * A package of prepaid credits ("scalare"): its coupon id, package id, label and the credits
 * still available.
 */
public class ScalareData {

    private int id;

    private String packageid;

    private String titolo;

    private int available;

    public int getId() {
        return id;
    }

    public String getPackageid() {
        return packageid;
    }

    public String getTitolo() {
        return titolo;
    }

    public int getAvailable() {
        return available;
    }
}
