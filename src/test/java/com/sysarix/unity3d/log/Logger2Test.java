/*
 * Checks Logger2.debug: while LogConfig.debugEnabled and Logger2.enabled are on, it logs at debug
 * level under "Sysarix_" plus the calling class's simple name, putting the caller's file, line and
 * method before the formatted message in brackets.
 */
package com.sysarix.unity3d.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Logger2Test {

    @Test
    public void debugLogsFormattedUnderTheCallersTagWhileEnabled() {
        LogConfig.debugEnabled = true;
        log("level %d of %s", 3, "world");
        // %d given a String can't be formatted; the test expects the raw message to be kept rather
        // than an exception.
        log("score %d", "high");
        // With logging off, the third call writes nothing, so only two items remain.
        Logger2.enabled = false;
        log("off");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Sysarix_Logger2Test");
        assertEquals(2, items.size());
        assertEquals(Log.DEBUG, items.get(0).type);
        assertTrue(items.get(0).msg.matches(
                "\\(Logger2Test\\.java:\\d+\\)#debugLogsFormattedUnderTheCallersTagWhileEnabled:\\[level 3 of world]"));
        assertTrue(items.get(1).msg.endsWith(":[score %d]"));
    }

    /**
     * Frame 4 is one frame further out on the JVM than on Android, so the test calls debug from here.
     */
    private static void log(String message, Object... args) {
        Logger2.debug(message, args);
    }
}
