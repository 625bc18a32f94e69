package game.events.tracking;

/**
 * Stand-in for the game analytics bridge's kinds of an ad event.
 */
public enum AdEventType {
    Undefined, Request, Show, Clicked, RewardReceived
}
