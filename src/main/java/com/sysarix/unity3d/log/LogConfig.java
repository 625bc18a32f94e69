/*
 * Static logging settings: the tag prefix name and the debug switch.
 */
package com.sysarix.unity3d.log;

public class LogConfig {

    public static String appName = "Sysarix";

    public static boolean debugEnabled = false;
}
