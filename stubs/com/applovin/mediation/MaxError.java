package com.applovin.mediation;

/**
 * Stand-in for AppLovin MAX's load and display errors.
 */
public class MaxError {

    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getAdLoadFailureInfo() {
        return message;
    }

    /**
     * The stand-in mediates no networks, so there is no waterfall.
     */
    public Object getWaterfall() {
        return null;
    }
}
