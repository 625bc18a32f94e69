package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising ID lookup: it answers an ID made once, or fails while
 * the device has no Play services (available false).
 */
public class AdvertisingIdClient {

    public static volatile boolean available = true;
    private static String id;

    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        Log.i("AdvertisingIdClient", "getAdvertisingIdInfo available=" + available);
        if (!available) {
            throw new GooglePlayServicesNotAvailableException("Play services are not available");
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return new Info(id);
    }

    public static class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
