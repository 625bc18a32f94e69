/*
 * Base for tasks: subclasses implement execute, may override onEvent, and set running.
 */
package com.sysarix.unity3d.task;

public abstract class Task {

    protected boolean running;

    public boolean isRunning() {
        return running;
    }

    public void onEvent(String type, String value) {
    }

    public abstract void execute();
}
