/*
 * Checks the home screen's entry list and the timing rules of the interstitial helper. Entry tests
 * go through HomeScreen.choose, which taps a row of the launcher list and returns the intent the
 * tap started. The ad tests drive InterstitialHelperBase through the nested Interstitial. Its
 * single flag answers canShowOn, isLoaded and hasAd, and its run method counts how often the
 * helper fired the action.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // The array holds one class name per entry, in list order, so entry i must start the
        // activity named at index i in this package.
        String[] classNames = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.activity_000_classes);
        for (int entry = 0; entry < classNames.length; entry++) {
            Intent intent = HomeScreen.choose(entry);
            // Website448010 is skipped because its entry opens a link rather than an activity of
            // this package; the next test checks that entry.
            if (!classNames[entry].equals("Website448010"))
                assertEquals(HomeActivity.class.getPackage().getName() + "." + classNames[entry],
                        intent.getComponent().getClassName());
        }
    }

    @Test
    public void websiteEntryOpensItsLinkInTheBrowser() throws Exception {
        // Entry 4 is the website entry, and its link is read from the
        // Website448010_webview_content string.
        Intent intent = HomeScreen.choose(4);

        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.Website448010_webview_content)),
                intent.getData());
    }

    @Test
    public void openUrlStartsANewTaskOutsideAnActivityAndIgnoresAnEmptyLink() {
        IntentUtils.openUrl(RuntimeEnvironment.getApplication(), "");
        // An empty link starts no activity at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        IntentUtils.openUrl(RuntimeEnvironment.getApplication(), "https://www.example.com/");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting an activity from the application context rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void actionRunsBeforeOrAfterShowingAtOnce() {
        for (AdShowTiming timing : new AdShowTiming[]{ AdShowTiming.RUN_BEFORE_SHOWING, AdShowTiming.RUN_AFTER_SHOWING }) {
            Interstitial interstitial = new Interstitial(true, timing);
            // With an ad available, showAd returns true, and both of these timings run the action
            // within the call, exactly once.
            assertTrue(interstitial.showAd(interstitial));
            assertEquals(timing.name(), 1, interstitial.runs);
        }
    }

    @Test
    public void actionWaitsForTheAdToCloseOrFailAsTimed() {
        Interstitial onClosed = new Interstitial(true, AdShowTiming.RUN_ON_CLOSED);
        onClosed.showAd(onClosed);
        // With RUN_ON_CLOSED, a failure does not run the action; the first close runs it, and a
        // second close does not run it again.
        onClosed.onAdFailed();
        assertEquals(0, onClosed.runs);
        onClosed.onAdClosed();
        onClosed.onAdClosed();
        assertEquals(1, onClosed.runs);

        Interstitial onFailed = new Interstitial(true, AdShowTiming.RUN_ON_CLOSED_OR_FAILED);
        // RUN_ON_CLOSED_OR_FAILED runs nothing on showing; it waits and runs the action on the
        // failure.
        onFailed.showAd(onFailed);
        assertEquals(0, onFailed.runs);
        onFailed.onAdFailed();
        assertEquals(1, onFailed.runs);
    }

    @Test
    public void withoutAnAdTheActionRunsAtOnceWhateverTheTiming() {
        Interstitial interstitial = new Interstitial(false, AdShowTiming.RUN_ON_CLOSED);
        // With no ad, showAd returns false and the action runs once, even though the timing would
        // otherwise wait for a close.
        assertFalse(interstitial.showAd(interstitial));
        assertEquals(1, interstitial.runs);
    }

    /**
     * An interstitial with or without an ad, whose action counts its runs.
     */
    private static final class Interstitial extends InterstitialHelperBase implements Runnable {
        /**
         * One flag stands for whether an ad exists, is loaded and can be shown.
         */
        private final boolean ad;
        private final AdShowTiming timing;
        /**
         * Counts calls to run; the tests expect 0 before the timing fires and 1 after.
         */
        int runs;

        Interstitial(boolean ad, AdShowTiming timing) {
            this.ad = ad;
            this.timing = timing;
        }

        @Override
        public void run() {
            runs++;
        }

        @Override
        protected boolean canShowOn(Activity activity) {
            return ad;
        }

        @Override
        protected boolean isClosed() {
            return false;
        }

        @Override
        protected boolean isLoaded() {
            return ad;
        }

        @Override
        protected boolean hasAd() {
            return ad;
        }

        @Override
        protected AdShowTiming getShowTiming() {
            return timing;
        }

        /**
         * Loading does nothing, so the ad state stays as the constructor set it.
         */
        @Override
        protected void loadAd() {
        }
    }
}
