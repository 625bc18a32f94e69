package game.events.tracking;

/**
 * Stand-in for the game analytics bridge's kinds of a progression.
 */
public enum ProgressionStatus {
    Undefined, Start, Fail, Complete
}
