package com.mivorio.dev620048.app720768;

/**
 * When InterstitialHelperBase runs the caller's action around an interstitial ad.
 */
public enum AdShowTiming {
    RUN_BEFORE_SHOWING,
    RUN_AFTER_SHOWING,
    RUN_ON_CLOSED,
    RUN_ON_CLOSED_OR_FAILED
}
