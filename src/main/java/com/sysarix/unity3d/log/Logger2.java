/*
 * Writes Android log lines whose tag is the app name plus the calling class's simple name, and
 * whose message also carries the caller's file, line and method. debug checks the flag, format
 * fills in the arguments, and output finds the caller on the stack and emits the line.
 */
package com.sysarix.unity3d.log;

import android.text.TextUtils;
import android.util.Log;

public class Logger2 {

    /**
     * Copied once when the class initializes, so later changes to LogConfig.debugEnabled do not
     * reach it; set this field directly instead.
     */
    public static boolean enabled = LogConfig.debugEnabled;
    private static final String prefix = LogConfig.appName + "_";

    public static void debug(String message, Object... args) {
        if (enabled)
            output(Log.DEBUG, format(message, args));
    }

    /**
     * Null or empty text gives "". For example, ("%d items", 3) gives "3 items", and a format
     * error falls back to the raw text.
     */
    private static String format(String str, Object... args) {
        if (TextUtils.isEmpty(str))
            return "";
        if (args != null && args.length > 0) {
            try {
                return String.format(str, args);
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }
        return str;
    }

    private static void output(int level, String str) {
        // Index 4 reaches the frame that called debug, which depends on debug calling output
        // directly; adding another wrapper layer would log the wrong caller.
        StackTraceElement element = Thread.currentThread().getStackTrace()[4];

        //log 标签
        String tag = element.getClassName();
        int dotIndex = tag.lastIndexOf('.');
        // With no dot, lastIndexOf gives -1 and the full name is kept; "com.x.Foo" becomes
        // "Sysarix_Foo".
        tag = tag.substring(dotIndex + 1);
        tag = prefix + tag;

        StringBuilder builder = new StringBuilder();
        builder.append("(");
        builder.append(element.getFileName());
        builder.append(":");
        builder.append(element.getLineNumber());
        builder.append(")");
        builder.append("#");
        builder.append(element.getMethodName());
        builder.append(":");
        builder.append("[");
        builder.append(str);
        builder.append("]");
        // Only these five levels are written, and any other level is dropped. Only DEBUG is passed
        // in by debug.
        switch (level) {
            case Log.VERBOSE:
                Log.v(tag, builder.toString());
                break;
            case Log.DEBUG:
                Log.d(tag, builder.toString());
                break;
            case Log.INFO:
                Log.i(tag, builder.toString());
                break;
            case Log.WARN:
                Log.w(tag, builder.toString());
                break;
            case Log.ERROR:
                Log.e(tag, builder.toString());
                break;
        }
    }
}
