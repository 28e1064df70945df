/*
 * Exercises SlidingPanel.setPanelShown on the panel from the photo_page layout. The first flag
 * asks for shown or hidden, and the second asks for animation. One test inflates the layout
 * without attaching it and checks immediate changes. The other takes the panel from a gallery page
 * opened at home entry 2 and steps its hide animation by hand to see when the panel turns GONE.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The caption panel's show and hide states, on a gallery page's panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

    @Test
    public void showsAtOnceAndIgnoresARepeatedRequest() {
        // The home activity only supplies a context for inflation; the inflated page is never
        // attached or laid out.
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        SlidingPanel panel = (SlidingPanel) LayoutInflater.from(activity).inflate(R.layout.photo_page, null).findViewById(R.id.panel);
        // The layout starts the panel as GONE.
        assertEquals(View.GONE, panel.getVisibility());

        panel.setPanelShown(true, false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.setPanelShown(true, true);
        // Asking again for the state the panel already has starts no animation.
        assertNull(panel.getAnimation());

        // Off screen, an animated hide has nothing to show: the panel goes at once.
        panel.setPanelShown(false, true);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void onScreenAHideSlidesAndFadesBeforeThePanelGoes() throws Exception {
        // Entry 2 opens the first gallery; the first fragment its manager holds is the page whose
        // panel is tested.
        View page = ((PhotoViewerFragment) ((FragmentActivity) HomeScreen.open(2).get())
                .getSupportFragmentManager().getFragments().get(0)).getView();
        SlidingPanel panel = (SlidingPanel) page.findViewById(R.id.panel);
        panel.setPanelShown(true, false);
        // Idling lets the page lay out, so the panel is on screen and has a size when the hide
        // starts.
        shadowOf(Looper.getMainLooper()).idle();

        panel.setPanelShown(false, true);
        // The hide runs a set of two animations, and the panel stays VISIBLE until the set ends.
        assertEquals(2, ((AnimationSet) panel.getAnimation()).getAnimations().size());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Two frames of the animation as a draw runs it, at its start and past its 300 ms.
        panel.getAnimation().initialize(panel.getWidth(), panel.getHeight(), page.getWidth(), page.getHeight());
        // Initializing and calling getTransformation does by hand what a draw pass does; the first
        // call fixes the start time.
        panel.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // 400 ms later is past the 300 ms duration, so the animation ends and the panel's end
        // handling sets it to GONE.
        panel.getAnimation().getTransformation(SystemClock.uptimeMillis() + 400, new Transformation());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
