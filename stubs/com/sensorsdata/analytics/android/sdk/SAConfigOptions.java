package com.sensorsdata.analytics.android.sdk;

/**
 * Stand-in for the Sensors analytics SDK's start options.
 */
public class SAConfigOptions {

    private final String serverUrl;
    private int autoTrackEventType;
    private boolean trackAppCrash;
    private boolean log;
    private int flushBulkSize;
    private int flushInterval;
    private boolean gzip;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * These setters return void; the Sensors SDK's return the options for chaining.
     */
    public void setAutoTrackEventType(int autoTrackEventType) {
        this.autoTrackEventType = autoTrackEventType;
    }

    public void enableTrackAppCrash() {
        trackAppCrash = true;
    }

    public void enableLog(boolean log) {
        this.log = log;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public void setFlushInterval(int flushInterval) {
        this.flushInterval = flushInterval;
    }

    public void enableGzip(boolean gzip) {
        this.gzip = gzip;
    }

    @Override
    public String toString() {
        return "serverUrl=" + serverUrl + " autoTrackEventType=" + autoTrackEventType + " trackAppCrash=" + trackAppCrash
                + " log=" + log + " flushBulkSize=" + flushBulkSize + " flushInterval=" + flushInterval + " gzip=" + gzip;
    }
}
