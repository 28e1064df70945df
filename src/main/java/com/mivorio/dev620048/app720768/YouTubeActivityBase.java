/*
 * An abstract activity that lists a YouTube channel's videos from a content provider, for a feed
 * URL supplied by the subclass. onCreate and onResume register a start receiver and call
 * refreshFeed. refreshFeed makes sure a feed row exists and checks its last_update to see whether
 * more than five minutes have passed. If so, it registers a response receiver, blanks last_update
 * and starts YouTubeService. Broadcasts drive the refresh action view, and on completion the
 * response receiver stamps last_update and unregisters itself. Loader 1 queries the channel's
 * rows, and onPause unregisters both receivers and stops the service.
 */
package com.mivorio.dev620048.app720768;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends MivorioRecyclerActivity implements
        LoaderManager.LoaderCallbacks {

    /**
     * -1 means not yet resolved; onCreate fills it from AppStateHelper only if a subclass has not
     * set it first.
     */
    int themeId = -1;

    /**
     * Records a start request made before the options menu existed, so onCreateOptionsMenu can
     * replay it.
     */
    private boolean refreshPending;
    private MenuItem refreshItem;
    /**
     * Non-null while a refresh is in flight; refreshFeed returns early while it is set, so each
     * activity has at most one service request outstanding.
     */
    private YouTubeResponseReceiver responseReceiver;
    private YouTubeStartReceiver startReceiver;
    /**
     * Static, so every instance of every subclass shares it; the latest onCreate sets the value
     * that both receivers compare against.
     */
    private static String feedUrl;
    /**
     * Stays -1 until refreshFeed reads the row id from the URI returned by the feed insert.
     */
    private long channelId = -1;

    public class YouTubeResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedUrl = intent.getStringExtra("URL");
            String action = intent.getAction();
            // True marks a progress broadcast and false marks a finished refresh.
            boolean feedStarting = intent.getBooleanExtra("STARTING", false);

            if (action.equals("com.mivorio.dev620048.app720768.intent.action.FEED_STARTING")) {
                startRefreshAnimation();

                return;
            }

            // Broadcasts for any other feed URL are ignored.
            if (receivedUrl == null || !receivedUrl.equals(feedUrl)) return;

            // On completion, last_update gets the current time, so the next non-forced refresh
            // waits five minutes.
            if (!feedStarting) {
                stopRefreshAnimation();
                unregisterResponseReceiver();

                String lastUpdateTime = TimeUtils.getCurrentDateString();
                ContentResolver resolver = getContentResolver();
                ContentValues values = new ContentValues();

                values.put("last_update", lastUpdateTime);
                resolver.update(DataContract.FeedTable.CONTENT_URI, values, "_id=?", new String[]{ "" + channelId });

                return;
            }

            startRefreshAnimation();
        }
    }

    public class YouTubeStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedUrl = intent.getStringExtra("URL");

            if (receivedUrl == null || !receivedUrl.equals(feedUrl)) return;

            startRefreshAnimation();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first, because the receivers, refreshFeed and the loader guard below all depend on
        // it.
        feedUrl = getFeedUrl();

        if (themeId == -1)
            themeId = AppStateHelper.getThemeResId(this);

        registerStartReceiver();
        // Not forced, so the service starts only if the stored update time is stale.
        refreshFeed(false);

        // The loader starts only when there is a URL; id 1 is the only id onLoadFinished accepts.
        if (feedUrl != null && !feedUrl.equals(""))
            getSupportLoaderManager().initLoader(1, null, this);

        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    protected abstract String getFeedUrl();

    /**
     * Queries rows for the current channelId, newest pubdate first. In onCreate, channelId was set
     * by the refreshFeed call made just before.
     */
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = new String[]{
                "_id",
                "title",
                "video_id",
                "description",
                "pubdate",
                "thumb"
        };

        String channelIdString = Long.toString(channelId);
        String filter = "channel_id = ?";
        String[] arg = { channelIdString };
        // A per-channel date stored under the channel id; when present, only rows with last_update
        // at or after it are shown.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev620048.app720768.YouTubeRefreshDates", Context.MODE_PRIVATE);
        String refreshDate = null;

        if (prefs != null)
            refreshDate = prefs.getString(channelIdString, null);

        if (refreshDate != null) {
            filter += " AND last_update >= ?";
            arg = new String[]{ channelIdString, refreshDate };
        }

        return new android.support.v4.content.CursorLoader(
                this,
                DataContract.ChannelTable.CONTENT_URI,
                projection,
                filter,
                arg,
                "pubdate DESC");
    }

    public void onLoaderReset(android.support.v4.content.Loader loader) {
        swapCursor(null);
    }

    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        Cursor cursor = (Cursor) data;

        // Cursors from loaders other than id 1 are not swapped in.
        if (loader.getId() != 1) return;

        swapCursor(cursor);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // Replays a start request that arrived before the menu item existed.
        if (this.refreshPending) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) return super.onOptionsItemSelected(item);

        // A forced refresh skips the five-minute check and does not show the loading view.
        refreshFeed(true);
        return true;
    }

    /**
     * Expanding the refresh item's action view shows progress; without the item yet, the request
     * is kept pending.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            this.refreshPending = false;
        } else {
            this.refreshPending = true;
        }
    }

    /**
     * Also hides the subclass's loading view and drops any pending start.
     */
    protected final void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }

        hideLoading();

        this.refreshPending = false;
    }

    /**
     * Both receivers are removed and the service is stopped, so no broadcast reaches a paused
     * activity. An interrupted refresh leaves last_update blank, so the refreshFeed call in
     * onResume sees it as due.
     */
    protected void onPause() {
        super.onPause();
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);

            startReceiver = null;
        }

        unregisterResponseReceiver();

        stopRefreshAnimation();
        stopService(new Intent(this, YouTubeService.class));
    }

    protected void onResume() {
        super.onResume();

        registerStartReceiver();
        refreshFeed(false);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The null check prevents double registration, since both onCreate and onResume call this.
     */
    private void registerStartReceiver() {

        if (startReceiver == null) {
            IntentFilter filter;

            filter = new IntentFilter("com.mivorio.dev620048.app720768.intent.action.FEED_STARTING");

            filter.addCategory("android.intent.category.DEFAULT");
            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Decides whether to start YouTubeService for feedUrl, storing the feed row id in channelId
     * along the way. If the row cursor is null or empty, no update is started.
     */
    public final void refreshFeed(boolean forceUpdate) {
        boolean feedNeedsUpdate = false;
        String currentDateString = null;
        ContentResolver resolver;

        // Returns early while a refresh is in flight or when there is no URL.
        if (responseReceiver != null || feedUrl == null || feedUrl.equals("")) return;

        resolver = getContentResolver();

        Uri channelUri;
        ContentValues values = new ContentValues();

        values.put("title", feedUrl);
        values.put("link", feedUrl);
        // The returned URI is queried below, and its id becomes channelId.
        channelUri = resolver.insert(DataContract.FeedTable.CONTENT_URI, values);
        currentDateString = TimeUtils.getCurrentDateString();

        Cursor c = resolver.query(channelUri, null, null, null, null);

        if (c != null && c.moveToFirst()) {
            channelId = ContentUris.parseId(channelUri);

            // With a last load exists, we'll compare the time to the current
            // time and decide to update or not based on that. Otherwise we'll
            // always load.
            if (forceUpdate)
                feedNeedsUpdate = true;
            else {
                int columnIndex = c.getColumnIndexOrThrow("last_update");
                String lastUpdateString = c.getString(columnIndex);
                Date lastUpdateValue;
                Date minimumRefreshDate;
                Date curTime;
                int compare;

                if (lastUpdateString != null && !lastUpdateString.equals("")) {
                    lastUpdateValue = TimeUtils.parseDate(lastUpdateString);

                    if (lastUpdateValue != null) {
                        Calendar refCal = Calendar.getInstance();

                        refCal.setTime(lastUpdateValue);
                        // With last_update at 10:00, a non-forced refresh runs only once the
                        // current time is past 10:05.
                        refCal.add(Calendar.MINUTE, 5);
                        minimumRefreshDate = refCal.getTime();
                        curTime = TimeUtils.parseDate(currentDateString);

                        // Defaulting to -1 makes the feed count as due when either date cannot be
                        // parsed.
                        compare = -1;
                        if (minimumRefreshDate != null && curTime != null) {
                            compare = minimumRefreshDate.compareTo(curTime);
                        }

                        // Due only when the five-minute mark is strictly before the current time.
                        if (compare < 0) feedNeedsUpdate = true;
                    } else {
                        // The stored update date could not be parsed
                        feedNeedsUpdate = true;
                    }
                } else {
                    // An empty value is also what an unfinished refresh leaves behind, so it
                    // always triggers an update.
                    feedNeedsUpdate = true;
                }
            }
        }

        if (c != null)
            c.close();

        if (feedNeedsUpdate) {
            // Forced refreshes come from the menu and show progress through the action view
            // instead.
            if (!forceUpdate)
                showLoading();

            IntentFilter filter = new IntentFilter("com.mivorio.dev620048.app720768.intent.action.FEED_PROCESSED");

            filter.addCategory("android.intent.category.DEFAULT");
            responseReceiver = new YouTubeResponseReceiver();
            registerReceiver(responseReceiver, filter);

            ContentValues updateValues = new ContentValues();

            // Blanking the value marks the refresh as in progress; if it never completes, the next
            // check sees an empty value and refreshes.
            updateValues.put("last_update", "");
            resolver.update(DataContract.FeedTable.CONTENT_URI, updateValues, "_id=?", new String[]{ "" + channelId });

            Intent updateFeedIntent = new Intent(this, YouTubeService.class);
            updateFeedIntent.putExtra("URL", feedUrl);
            updateFeedIntent.putExtra("CHANNEL_ID", channelId);
            updateFeedIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", true);
            startService(updateFeedIntent);

            return;
        }

        unregisterResponseReceiver();
    }

    protected abstract void showLoading();

    protected abstract void hideLoading();

    /**
     * The null check turns a repeat call into a no-op.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);

            responseReceiver = null;
        }
    }

    /**
     * Reloads the content ad into the same layout that onCreate used.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
