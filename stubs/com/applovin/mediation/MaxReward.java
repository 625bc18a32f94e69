package com.applovin.mediation;

/**
 * Stand-in for the reward AppLovin MAX grants when a rewarded ad completes.
 */
public class MaxReward {
}
