package com.mivorio.dev620048.app720768;

import android.app.Activity;

/**
 * Stand-in for the ad service's interstitial, which is not rebuilt here: it never has an ad, so
 * showAd runs the caller's action at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {

    @Override
    protected boolean canShowOn(Activity activity) {
        return false;
    }

    @Override
    protected boolean isClosed() {
        return true;
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected AdShowTiming getShowTiming() {
        return AdShowTiming.RUN_ON_CLOSED_OR_FAILED;
    }

    @Override
    protected void loadAd() {
    }
}
