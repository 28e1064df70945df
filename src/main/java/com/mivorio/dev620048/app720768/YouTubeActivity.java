/*
 * Fills the hooks of YouTubeActivityBase: the feed URL, the loading view, the analytics names,
 * whether Up shows, and how each cursor row is drawn. A row reads the video_id, title, pubdate,
 * description and thumb columns that YouTubeService stores, and a tap opens the video's watch
 * page.
 */
package com.mivorio.dev620048.app720768;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The YouTube screen: the videos of the channel whose feed the YouTubeActivity_feed_url setting
 * names. Choosing a video opens it.
 */
public class YouTubeActivity extends YouTubeActivityBase {

    /**
     * Static and holds no state, so every instance shares one checker.
     */
    private static MivorioActivity.ThemeChecker themeChecker = new MivorioActivity.ThemeChecker();

    @Override
    protected String getFeedUrl() {
        return getString(R.string.YouTubeActivity_feed_url);
    }

    @Override
    protected void showLoading() {
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoading() {
        findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.YouTubeActivity_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected boolean isParentReachable() {
        // The Up arrow shows only when the manifest theme's style entry name is exactly
        // "material".
        return themeChecker.isThemeEnabled(this, "material");
    }

    @Override
    protected int getRowLayoutResId() {
        return R.layout.youtube_row;
    }

    @Override
    protected void onBindRow(View row, Cursor cursor) {
        // Read before the listener is made, so a tap opens this row's video even after the cursor
        // has moved on to bind other rows.
        final String videoId = cursor.getString(cursor.getColumnIndexOrThrow("video_id"));
        ((TextView) row.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ((TextView) row.findViewById(R.id.pubdate)).setText(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
        ((TextView) row.findViewById(R.id.description)).setText(cursor.getString(cursor.getColumnIndexOrThrow("description")));
        // thumb holds the url attribute of the feed's thumbnail element, which Glide loads
        // straight into the row.
        Glide.with(this).load(cursor.getString(cursor.getColumnIndexOrThrow("thumb"))).into((ImageView) row.findViewById(R.id.thumb));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtils.openUrl(YouTubeActivity.this, "https://www.youtube.com/watch?v=" + videoId);
            }
        });
    }
}
