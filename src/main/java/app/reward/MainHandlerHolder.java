/*
 * Shares one Handler on the main looper for posting work to the UI thread.
 */
package app.reward;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程执行 Handler
 */
public class MainHandlerHolder {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
