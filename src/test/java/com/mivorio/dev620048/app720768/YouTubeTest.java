/*
 * Checks the YouTube screen, opened from home entry 5, against a local HTTP server. FeedServer
 * starts it before each test on the port of the app's feed URL, and it serves a temporary copy of
 * the channel's tab-separated file. Opening the screen only records a started fetch service.
 * runFetch runs that service's onHandleIntent itself, then polls until the list shows the expected
 * number of rows. Tests edit the copied file, stop the server or rewrite last_update in the feed
 * table, to steer whether the next fetch happens and what it stores.
 */
package com.mivorio.dev620048.app720768;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The YouTube screen's jobs, opened from its home screen entry, against the stand-in feed server
 * serving a copy of its data.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeTest {

    /**
     * The index of the YouTube row in the home screen list.
     */
    private static final int ENTRY = 5;

    /**
     * Gives each test a fresh folder, so edits to the channel file never touch the copy under
     * stubs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The copied channel file, rewritten by tests that change the feed.
     */
    private Path channel;
    /**
     * Set to null once a test has stopped the server, so the teardown does not stop it a second
     * time.
     */
    private HttpServer server;

    @Before
    public void startFeedServer() throws Exception {
        Path data = folder.getRoot().toPath();
        Files.createDirectories(data.resolve("channels"));
        channel = data.resolve("channels/UCmivorio720768.tsv");
        // The source path is relative, so the tests must run with the project folder as the
        // working directory.
        Files.copy(Paths.get("stubs/feed/channels/UCmivorio720768.tsv"), channel);
        Uri feedUrl = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.YouTubeActivity_feed_url));
        // The port comes from the app's own feed URL string, so the app's requests reach this
        // server without any change to its settings.
        server = FeedServer.start(feedUrl.getPort(), data);
    }

    @After
    public void stopFeedServer() {
        if (server != null)
            server.stop(0);
    }

    /** Runs the fetch the screen started, as Android would, and waits for the list to show it. */
    private static void runFetch(Activity screen, int expectedRows) throws Exception {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails at once if the screen started no fetch, rather than waiting out idleUntil.
        assertNotNull("no fetch started", service);
        // Runs the fetch on the test thread, so fetching and storing finish before the wait
        // begins.
        Robolectric.buildService(YouTubeService.class, service).create().get().onHandleIntent(service);
        // The rows appear only after the main looper has run, so this polls for the row count
        // rather than waiting a fixed time.
        HomeScreen.idleUntil(() -> titles(screen).size() == expectedRows);
    }

    private static List<String> titles(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Only the child views the RecyclerView has laid out are read, so a list longer than the
        // screen would yield fewer titles than it holds.
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return titles;
    }

    private static boolean loading(Activity screen) {
        return screen.findViewById(R.id.loading).getVisibility() == View.VISIBLE;
    }

    private static Activity openAndFetch() throws Exception {
        Activity screen = HomeScreen.open(ENTRY).get();
        runFetch(screen, 3);
        return screen;
    }

    @Test
    public void openingFetchesTheFeedAndListsItsVideosNewestFirst() throws Exception {
        Activity screen = HomeScreen.open(ENTRY).get();
        // The loading indicator shows from the moment the screen opens until the fetch result
        // arrives.
        assertEquals(true, loading(screen));

        runFetch(screen, 3);
        // The expected order is newest first.
        assertEquals(List.of("Questions & answers", "A tour of the app", "Welcome to the channel"), titles(screen));
        assertEquals(false, loading(screen));
    }

    @Test
    public void secondOpeningWithinFiveMinutesListsFromTheStore() throws Exception {
        openAndFetch();
        // Stopping the server shows that the second open needs no network.
        server.stop(0);
        server = null;

        Activity again = HomeScreen.open(ENTRY).get();
        // No service starts, because the last update is seconds old and inside the five-minute
        // window; the rows come from the store alone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        HomeScreen.idleUntil(() -> titles(again).size() == 3);
    }

    @Test
    public void refreshFetchesAgainWhateverTheTime() throws Exception {
        Activity screen = openAndFetch();
        // The refresh menu item starts a fetch even though the last update is seconds old.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        runFetch(screen, 3);
    }

    @Test
    public void videoRemovedFromTheFeedGoesAfterTheNextFetch() throws Exception {
        Activity screen = openAndFetch();
        List<String> lines = Files.readAllLines(channel);
        // Drops the first line of the copy. Welcome to the channel is then expected to vanish, so
        // the store must delete rows missing from a fetch.
        Files.write(channel, lines.subList(1, lines.size()));

        shadowOf(screen).clickMenuItem(R.id.refresh);
        runFetch(screen, 2);
        assertEquals(List.of("Questions & answers", "A tour of the app"), titles(screen));
    }

    @Test
    public void feedThatCannotBeFetchedEndsLoadingAndKeepsTheList() throws Exception {
        openAndFetch();
        server.stop(0);
        server = null;
        ContentValues stale = new ContentValues();
        stale.put("last_update", "2000-01-01 00:00:00");
        // Sets an old last_update with no selection, which puts the feed past the five-minute
        // window so the next open fetches.
        RuntimeEnvironment.getApplication().getContentResolver().update(DataContract.FeedTable.CONTENT_URI, stale, null, null);

        Activity screen = HomeScreen.open(ENTRY).get();
        assertEquals(true, loading(screen));
        // The fetch fails because the server is stopped, yet all three stored rows must stay and
        // the loading indicator must clear.
        runFetch(screen, 3);
        assertEquals(false, loading(screen));
    }

    @Test
    public void choosingAVideoOpensIt() throws Exception {
        Activity screen = openAndFetch();
        ((RecyclerView) screen.findViewById(R.id.list)).getChildAt(0).performClick();

        // Tapping the first row, the newest video, sends a view intent for its watch link.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=mivorio-v3", intent.getDataString());
    }

    @Test
    public void feedIsFetchedOnlyFiveMinutesAfterItsLastUpdate() throws Exception {
        // Times are written as yyyy-MM-dd HH:mm:ss in UTC; a different zone would shift the four-
        // and six-minute ages by hours.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        openAndFetch();

        ContentValues update = new ContentValues();
        // Four minutes ago is inside the five-minute window, so the open below starts no fetch.
        update.put("last_update", format.format(new Date(System.currentTimeMillis() - 4 * 60_000)));
        resolver.update(DataContract.FeedTable.CONTENT_URI, update, null, null);
        HomeScreen.open(ENTRY);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // The same values object is reused, with put replacing last_update by six minutes ago,
        // which is outside the window, so the open starts a fetch.
        update.put("last_update", format.format(new Date(System.currentTimeMillis() - 6 * 60_000)));
        resolver.update(DataContract.FeedTable.CONTENT_URI, update, null, null);
        HomeScreen.open(ENTRY);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void storingAFeedAgainKeepsItsRowAndLastUpdate() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues feed = new ContentValues();
        feed.put("title", "feed");
        feed.put("link", "http://127.0.0.1/feed");
        // The first insert creates the row whose URI the second insert must return.
        Uri first = resolver.insert(DataContract.FeedTable.CONTENT_URI, feed);
        ContentValues update = new ContentValues();
        update.put("last_update", "2024-01-01 10:00:00");
        // Selects the row by the id at the end of the returned URI.
        resolver.update(DataContract.FeedTable.CONTENT_URI, update, "_id=?", new String[]{ first.getLastPathSegment() });

        // Inserting the same title and link again must return the first row's URI instead of
        // adding a row.
        Uri again = resolver.insert(DataContract.FeedTable.CONTENT_URI, feed);
        assertEquals(first, again);
        // The row must still hold the last_update set between the two inserts.
        try (Cursor row = resolver.query(again, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("2024-01-01 10:00:00", row.getString(row.getColumnIndexOrThrow("last_update")));
        }
    }

    @Test
    public void storedTimesParseBackAndBadTextParsesToNothing() {
        // Formatting the current time and parsing it back must land within two seconds of the
        // clock, allowing for time spent and any precision the stored text drops.
        long parsed = TimeUtils.parseDate(TimeUtils.getCurrentDateString()).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - parsed) < 2000);
        // Text that does not parse gives null rather than an exception, for both a word and the
        // empty string.
        assertNull(TimeUtils.parseDate("yesterday"));
        assertNull(TimeUtils.parseDate(""));
    }
}
