/*
 * Abstract Task subtype with no added members; subclasses still implement execute.
 */
package com.sysarix.unity3d.task;

public abstract class ScheduledTask extends Task {
}
