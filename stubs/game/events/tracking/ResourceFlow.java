package game.events.tracking;

/**
 * Stand-in for the game analytics bridge's kinds of a resource flow.
 */
public enum ResourceFlow {
    Source, Sink
}
