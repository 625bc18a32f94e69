package com.applovin.sdk;

import java.util.Locale;

/**
 * Stand-in for the configuration the AppLovin SDK answers its init with.
 */
public class AppLovinSdkConfiguration {

    /**
     * The device's country.
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
