/*
 * Runs every test once for each gallery listed in galleries(). Each run opens its gallery through
 * the home screen entry given in the first parameter. It reads resource arrays and assets by the
 * name given in the second parameter. openGallery builds the gallery activity and keeps its
 * ViewPager before each test. Tests that reopen the screen with saved state replace both the
 * controller and the pager, so later helpers act on the new screen. page() forces a fragment's
 * view into existence through the pager adapter, and tests wait on HomeScreen.idleUntil because
 * views and photos arrive only after the main looper runs.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The galleries' jobs, each gallery opened from its home screen entry.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /**
     * The name pattern {1} labels each run with its gallery name, so a failure reports which
     * gallery it came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{1}")
    public static Collection<Object[]> galleries() {
        // Each pair is the home screen entry index and the prefix that resource names and asset
        // folders are built from; entries 2 and 3 are the two galleries.
        return Arrays.asList(new Object[][]{ { 2, "Gallery118958" }, { 3, "Gallery118969" } });
    }

    /**
     * The list position passed to HomeScreen.open to reach this gallery.
     */
    private final int entry;
    /**
     * The prefix used for looking up strings and arrays by name, and the source of the asset
     * folder name.
     */
    private final String gallery;
    /**
     * Not final, because reopening tests replace the controller and the pager with those of the
     * new screen.
     */
    private ActivityController<FragmentActivity> controller;
    private ViewPager pager;

    public GalleryTest(int entry, String gallery) {
        this.entry = entry;
        this.gallery = gallery;
    }

    @Before
    public void openGallery() throws Exception {
        // Opens through the home screen, so the intent and its extras are the ones a tap on the
        // entry sends.
        controller = HomeScreen.open(entry);
        pager = (ViewPager) controller.get().findViewById(R.id.pager);
    }

    private String[] array(String suffix) {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Resolves the array by name at run time: gallery Gallery118958 with suffix _photo_titles
        // looks up Gallery118958_photo_titles. An unknown name gives identifier 0, which
        // getStringArray rejects with an exception, failing the test.
        return res.getStringArray(res.getIdentifier(gallery + suffix, "array", RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** The page view of the fragment at the position, once it is made. */
    private View page(int position) throws InterruptedException {
        // finishUpdate lets the adapter complete what instantiateItem started. The view may not
        // exist until the main looper has run, so idleUntil polls for it.
        final Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        pager.getAdapter().finishUpdate(pager);
        HomeScreen.idleUntil(() -> fragment.getView() != null);
        return fragment.getView();
    }

    private static boolean captionShown(View page) {
        // The caption counts as shown only when the panel is VISIBLE; INVISIBLE and GONE both read
        // as hidden.
        return page.findViewById(R.id.panel).getVisibility() == View.VISIBLE;
    }

    @Test
    public void opensOnTheFirstPhotoWithItsTitleInTheToolbar() throws Exception {
        Activity activity = controller.get();
        // A fresh open starts on position 0, and the toolbar title comes from the string named by
        // the gallery plus _activity_title.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(activity.getResources().getIdentifier(gallery + "_activity_title", "string",
                activity.getPackageName())), activity.getTitle());
        assertEquals(array("_photo_titles")[0], ((TextView) page(0).findViewById(R.id.title)).getText());
        assertEquals(array("_photo_captions")[0], ((TextView) page(0).findViewById(R.id.caption)).getText());
    }

    @Test
    public void eachPageDrawsItsPhoto() throws Exception {
        String[] files = array("_photo_files");
        for (int position = 0; position < files.length; position++) {
            // Switches without smooth scrolling, so the page is current at once rather than after
            // an animation.
            pager.setCurrentItem(position, false);
            final View page = page(position);
            InputStream in = RuntimeEnvironment.getApplication().getAssets()
                    .open(gallery + "/gallery_720768_620048_" + gallery.substring(7) + "/" + files[position]);
            Bitmap photo = BitmapFactory.decodeStream(in);
            // Compares only the centre pixel of the photo with the centre of the drawn page, so
            // any scaling that keeps the photo centred still passes.
            final int shapeColour = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);

            HomeScreen.idleUntil(() -> {
                // Before layout the page has zero width, and createBitmap would throw, so the
                // condition keeps polling instead.
                if (page.getWidth() == 0) return false;
                Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.draw(new Canvas(drawn));
                // The page is drawn afresh on each poll because the photo arrives later. idleUntil
                // retries up to 100 times, 50 ms apart, then fails.
                return drawn.getPixel(page.getWidth() / 2, page.getHeight() / 2) == shapeColour;
            });
        }
    }

    @Test
    public void swipingMovesBetweenPhotosAndAppliesTheCaptionStateBesideIt() throws Exception {
        Bundle state = new Bundle();
        state.putBoolean("CaptionState", true);
        controller = HomeScreen.reopen(entry, state);
        pager = (ViewPager) controller.get().findViewById(R.id.pager);
        ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, 1)).showCaption(false, false);

        // Page 1's caption was hidden directly, against the saved state. The assertions below
        // expect the swipe to reapply the caption state to the selected page and to its neighbour
        // at 2.
        swipe(-1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(captionShown(page(1)));
        assertTrue(captionShown(page(2)));

        // Dragging back by the same share returns to position 0.
        swipe(1);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Drags the pager by most of a page: -1 towards the next photo, 1 towards the previous. */
    private void swipe(int direction) throws InterruptedException {
        // A fake drag runs the same path as a finger: begin, move, then release and settle.
        pager.beginFakeDrag();
        // The drag covers 0.6 of the width, for example 288 pixels on a 480-pixel pager; a
        // negative value moves the content left, towards the next page.
        pager.fakeDragBy(direction * pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // A condition that always holds runs the main looper exactly once, so the settle and the
        // page change callbacks happen before the assertions.
        HomeScreen.idleUntil(() -> true);
    }

    @Test
    public void captionStateSurvivesRecreation() throws Exception {
        // A plain open carries no caption state, so the first page's caption starts hidden.
        assertFalse(captionShown(page(0)));

        Bundle state = new Bundle();
        state.putBoolean("CaptionState", true);
        // Reopening with a bundle holding only CaptionState set to true shows the caption on page
        // 0.
        controller = HomeScreen.reopen(entry, state);
        pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertTrue(captionShown(page(0)));

        state = new Bundle();
        // The state the screen saves itself must carry the caption flag; otherwise the reopen
        // below would start hidden, like a fresh open.
        controller.saveInstanceState(state);
        controller = HomeScreen.reopen(entry, state);
        pager = (ViewPager) controller.get().findViewById(R.id.pager);
        assertTrue(captionShown(page(0)));
    }

    @Test
    public void pagesTakeTheirPhotosFromTheArraysUncompressed() throws Exception {
        String[] files = array("_photo_files");
        // The adapter count must equal the number of files, so each file gets exactly one page.
        assertEquals(files.length, pager.getAdapter().getCount());
        for (int position = 0; position < files.length; position++) {
            // Reads the fragment's assetPath argument instead of its view, so no page needs to be
            // laid out.
            String path = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getArguments().getString("assetPath");
            assertEquals(gallery + "/gallery_720768_620048_" + gallery.substring(7) + "/" + files[position], path);
            // openFd works only for assets stored uncompressed, so this fails if a photo was
            // packed compressed; the descriptor is closed at once.
            RuntimeEnvironment.getApplication().getAssets().openFd(path).close();
        }
    }

    @Test
    public void scrollingOnTheLastPageLeavesThePageBeyondAlone() {
        // There are no assertions: the test passes if the scroll and selection callbacks for the
        // last position, with no page beyond it, both return without throwing.
        int last = pager.getAdapter().getCount() - 1;
        ((ViewPager.OnPageChangeListener) controller.get()).onPageScrolled(last, 0, 0);
        ((ViewPager.OnPageChangeListener) controller.get()).onPageSelected(last);
    }
}
