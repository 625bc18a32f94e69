package game.events.tracking;

/**
 * Stand-in for the game analytics bridge's kinds of an ad.
 */
public enum AdType {
    Undefined, RewardedVideo, Interstitial
}
