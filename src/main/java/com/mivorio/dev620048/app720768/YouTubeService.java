/*
 * Runs on IntentService's worker thread, one intent at a time. onHandleIntent fetches through
 * fetchVideos, which streams the Atom feed into one ContentValues per entry. storeVideos then
 * writes those through DataProvider's channel Uri, and both broadcasts are sent from the same
 * method around that work. Both broadcasts carry the URL extra, so a listener can tell which feed
 * they are about.
 */
package com.mivorio.dev620048.app720768;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fetches a channel's videos feed (YouTube's Atom format) from the URL extra and stores its
 * entries as ChannelTable rows of CHANNEL_ID, one per video_id, updated in place. With
 * REMOVE_ITEMS_NOT_IN_FEED the channel's rows missing from the feed go. FEED_STARTING is broadcast
 * before the fetch, FEED_PROCESSED (STARTING false) after it, on failure too.
 */
public class YouTubeService extends IntentService {

    static final String FEED_STARTING = "com.mivorio.dev620048.app720768.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.mivorio.dev620048.app720768.intent.action.FEED_PROCESSED";

    public YouTubeService() {
        super("YouTubeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        sendBroadcast(new Intent(FEED_STARTING).putExtra("URL", url));
        try {
            // CHANNEL_ID falls back to -1 when absent, and the rows are then stored under
            // channel_id -1. The fetch finishes before anything is stored.
            storeVideos(intent.getLongExtra("CHANNEL_ID", -1), fetchVideos(url),
                    intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false));
        } catch (IOException | XmlPullParserException e) {
            // A network or parse error stores nothing at all, so the channel's rows, including any
            // that would have been removed, stay as they were.
            Log.w("YouTubeService", "Feed not fetched: " + url, e);
        } finally {
            // In finally, so it is sent after success, after a caught error, and while any other
            // exception leaves the method.
            sendBroadcast(new Intent(FEED_PROCESSED).putExtra("URL", url).putExtra("STARTING", false));
        }
    }

    private static List<ContentValues> fetchVideos(String url) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The stream closes when this block ends, and the outer finally then disconnects, whether
        // parsing succeeded or threw.
        try (InputStream in = connection.getInputStream()) {
            // Namespaces on: elements go by local name (yt:videoId is videoId, media:title is title).
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);

            List<ContentValues> videos = new ArrayList<>();
            // Null outside an entry, so feed-level elements such as the channel's own title are
            // skipped.
            ContentValues video = null;
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // An entry's end adds it even if some fields are missing. Such a row then lacks
                // those columns.
                if (event == XmlPullParser.END_TAG && parser.getName().equals("entry")) {
                    videos.add(video);
                    video = null;
                } else if (event == XmlPullParser.START_TAG && parser.getName().equals("entry")) {
                    video = new ContentValues();
                } else if (event == XmlPullParser.START_TAG && video != null) {
                    switch (parser.getName()) {
                        case "videoId":
                            // nextText returns the element's text and stops on its end tag, so the
                            // loop's next() moves past the element.
                            video.put("video_id", parser.nextText());
                            break;
                        case "title":
                            // Inside one entry, a later element with the same local name
                            // overwrites an earlier one. An entry's title followed by a
                            // media:title both land in title, and the last one is kept.
                            video.put("title", parser.nextText());
                            break;
                        case "published":
                            video.put("pubdate", parser.nextText());
                            break;
                        case "description":
                            video.put("description", parser.nextText());
                            break;
                        case "thumbnail":
                            // The thumbnail element carries its link in the url attribute, which
                            // is read with no namespace. An entry with several thumbnails keeps
                            // the last one.
                            video.put("thumb", parser.getAttributeValue(null, "url"));
                            break;
                        default:
                            break;
                    }
                }
            }
            return videos;
        } finally {
            connection.disconnect();
        }
    }

    private void storeVideos(long channelId, List<ContentValues> videos, boolean removeMissing) {
        ContentResolver resolver = getContentResolver();
        // One timestamp for every row of this run.
        String now = TimeUtils.getCurrentDateString();
        // Starts with the channel id, so the argument order matches the delete's placeholders:
        // first channel_id, then one per video.
        List<String> keptArgs = new ArrayList<>();
        keptArgs.add(String.valueOf(channelId));

        for (ContentValues video : videos) {
            String videoId = video.getAsString("video_id");
            video.put("channel_id", channelId);
            video.put("last_update", now);
            // Update first, and insert only when no row of this channel has this video_id, so each
            // video keeps a single row.
            if (resolver.update(DataContract.ChannelTable.CONTENT_URI, video, "channel_id=? AND video_id=?",
                    new String[]{ String.valueOf(channelId), videoId }) == 0)
                resolver.insert(DataContract.ChannelTable.CONTENT_URI, video);
            keptArgs.add(videoId);
        }

        // For videos "a" and "b", this deletes with "channel_id=? AND video_id NOT IN (?,?)" and
        // arguments {channelId, "a", "b"}.
        if (removeMissing)
            resolver.delete(DataContract.ChannelTable.CONTENT_URI, "channel_id=? AND video_id NOT IN ("
                    + TextUtils.join(",", Collections.nCopies(videos.size(), "?")) + ")", keptArgs.toArray(new String[0]));
    }
}
