package com.adjust.sdk;

/**
 * Stand-in for the attribution Adjust reports: where the install came from and what it cost.
 */
public class AdjustAttribution {

    public String network;
    public String campaign;
    public String adgroup;
    public String creative;
    public Double costAmount;
    public String costCurrency;
}
