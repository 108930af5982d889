package it.taldalor.edicola.main;

/**
 * Keys of the service map that ApplicationDS loads at start.
 */
public enum ServiceEnum {
    PAYWALL_BUTTONS("PAYWALL_BUTTONS"),
    HIGhLIGHTED_EDITION("HIGHLIGHTED_EDITION");

    private final String name;

    ServiceEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
