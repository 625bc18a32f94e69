package com.google.android.gms.common;

/**
 * Stand-in for Play services' error when they are missing on the device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
