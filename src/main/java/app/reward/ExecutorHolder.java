package app.reward;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the SDK's work off the main thread.
 */
public class ExecutorHolder {

    private static final ExecutorHolder instance = new ExecutorHolder();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static ExecutorHolder getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
