package app.reward.core.util;

import android.util.Log;

/**
 * The SDK's log switch: while enabled, each call is written through android.util.Log at the level
 * its name says; log and print are plain verbose lines.
 */
public class DebugLogger {

    public static final DebugLogger instance = new DebugLogger();

    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public void print(String tag, String message) {
        write(Log.VERBOSE, tag, message);
    }

    public void debug(String tag, String message) {
        write(Log.DEBUG, tag, message);
    }

    public void info(String tag, String message) {
        write(Log.INFO, tag, message);
    }

    public void error(String tag, String message) {
        write(Log.ERROR, tag, message);
    }

    private void write(int level, String tag, String message) {
        if (enabled) {
            Log.println(level, tag, String.valueOf(message));
        }
    }
}
