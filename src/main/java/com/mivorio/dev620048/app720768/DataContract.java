package com.mivorio.dev620048.app720768;

import android.net.Uri;

/**
 * The app's stored data, served by DataProvider: the feeds the app follows, and the videos of
 * each feed's channel.
 */
public final class DataContract {

    static final String AUTHORITY = "com.mivorio.dev620048.app720768.provider.DataProvider";

    private DataContract() {
    }

    /**
     * Rows _id, title, link (unique), last_update.
     */
    public static final class FeedTable {
        static final String NAME = "feeds";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private FeedTable() {
        }
    }

    /**
     * Rows _id, channel_id (the feed's _id), video_id, title, description, pubdate, thumb,
     * last_update; one row per video of a channel.
     */
    public static final class ChannelTable {
        static final String NAME = "channel";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ChannelTable() {
        }
    }
}
