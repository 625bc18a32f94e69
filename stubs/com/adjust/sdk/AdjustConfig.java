package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's start settings.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;
    boolean needsCost;
    LogLevel logLevel;
    public OnAttributionChangedListener listener;

    /**
     * Context is ignored here; Adjust's own config keeps it.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setNeedsCost(boolean needsCost) {
        this.needsCost = needsCost;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.listener = listener;
    }
}
