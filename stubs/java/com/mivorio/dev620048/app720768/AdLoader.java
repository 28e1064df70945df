package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it serves no ad and leaves each ad
 * container empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    /**
     * Would load a banner into the container at the given position; serves none.
     */
    public static void loadAd(Activity activity, LinearLayout container, AdPosition position) {
    }

    /**
     * Would load a content ad into the container; serves none.
     */
    public static void loadContentAd(Activity activity, LinearLayout container) {
    }

    /**
     * Told when an interstitial has run its course; nothing to do without ads.
     */
    public static void onInterstitialDone() {
    }
}
