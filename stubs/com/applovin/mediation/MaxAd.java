package com.applovin.mediation;

import java.util.UUID;

/**
 * Stand-in for an ad that AppLovin MAX filled: served by AppLovin itself, each impression paying
 * the stand-in's flat revenue in USD.
 */
public class MaxAd {

    public static final double REVENUE = 0.002;

    private final String adUnitId;
    private final MaxAdFormat format;
    private final String creativeId = UUID.randomUUID().toString();

    public MaxAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    /**
     * No placement is named when showing.
     */
    public String getPlacement() {
        return null;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public double getRevenue() {
        return REVENUE;
    }
}
