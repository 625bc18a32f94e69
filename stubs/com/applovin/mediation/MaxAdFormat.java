package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's ad formats.
 */
public class MaxAdFormat {

    /**
     * Only three here; AppLovin MAX also defines MREC and others.
     */
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED", "Rewarded");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("INTER", "Interstitial");
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", "Banner");

    private final String label;
    private final String displayName;

    private MaxAdFormat(String label, String displayName) {
        this.label = label;
        this.displayName = displayName;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return displayName;
    }
}
