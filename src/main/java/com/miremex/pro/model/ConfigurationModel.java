/*
 * Reads the shipped JSON configuration once and keeps it in a static field, then hands out thin
 * views over its "project" and "max" sections. The views read the live JSONObject through opt
 * getters, so a missing key yields "", 0 or false and a missing section yields null instead of an
 * error. Tests can assign the static field directly, and load then answers that value without
 * touching the assets.
 */
package com.miremex.pro.model;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration the app ships as assets/configuration.json: a "project" section and a "max"
 * section for the ad units.
 */
public class ConfigurationModel {

    private static final String FILE = "configuration.json";

    /**
     * The configuration once loaded; load answers it from here after the first read.
     */
    public static ConfigurationModel config;

    private final JSONObject json;

    public ConfigurationModel(JSONObject json) {
        this.json = json;
    }

    /**
     * Answers null when the app ships no configuration.
     */
    public static ConfigurationModel load(Context context) throws IOException {
        // Once the field is set, the assets are never read again, even when the value was assigned
        // from outside.
        if (config != null) {
            return config;
        }
        try (InputStream in = context.getAssets().open(FILE)) {
            config = new ConfigurationModel(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (FileNotFoundException e) {
            // Nothing is cached on this path, so a later call tries the asset again.
            return null;
        } catch (JSONException e) {
            // Wrapped so callers handle only IOException; the JSON error stays attached as the
            // cause.
            throw new IOException(FILE + " is not a JSON object", e);
        }
        return config;
    }

    /**
     * Each call builds a new view over the same section object.
     */
    public ProjectModel getProject() {
        JSONObject project = json.optJSONObject("project");
        return project == null ? null : new ProjectModel(project);
    }

    public MaxConfigModel getMaxModel() {
        JSONObject max = json.optJSONObject("max");
        return max == null ? null : new MaxConfigModel(max);
    }

    public static class ProjectModel {

        private final JSONObject json;

        ProjectModel(JSONObject json) {
            this.json = json;
        }

        /**
         * optString answers an empty string, never null, for a missing key, and a non-string value
         * comes back as its text.
         */
        public String getEngine() {
            return json.optString("engine");
        }

        public String getAdjustToken() {
            return json.optString("adjustToken");
        }

        public String getDataUrl() {
            return json.optString("dataUrl");
        }

        public int getFlushBulkSize() {
            return json.optInt("flushBulkSize");
        }

        /**
         * In seconds.
         */
        public int getFlushInterval() {
            return json.optInt("flushInterval");
        }

        public boolean isGzipData() {
            return json.optBoolean("gzipData");
        }

        public String getGaKey() {
            return json.optString("gaKey");
        }

        public String getGaSecret() {
            return json.optString("gaSecret");
        }

        public String getBaseUrl() {
            return json.optString("baseUrl");
        }

        /**
         * The Taichi thresholds as JSON text ({"top50": .., .., "top10": ..}), or null.
         */
        public String getThresholds() {
            // optJSONObject gives null both for a missing key and for a value that is not an
            // object, so an array or a string under "thresholds" also answers null.
            JSONObject thresholds = json.optJSONObject("thresholds");
            return thresholds == null ? null : thresholds.toString();
        }
    }

    public static class MaxConfigModel {

        private final JSONObject json;

        MaxConfigModel(JSONObject json) {
            this.json = json;
        }

        public boolean isDebug() {
            return json.optBoolean("debug");
        }

        public String getVideo() {
            return json.optString("video");
        }

        public String getInter() {
            return json.optString("inter");
        }

        public String getBanner() {
            return json.optString("banner");
        }
    }
}
