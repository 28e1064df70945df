// Stand-in for YouTube's public feed server, which can't be reached from here. It serves, on
// 127.0.0.1, the Atom videos feed of each channel in channels/<channel_id>.tsv (one video a line:
// video id, title, published, description, tab-separated) at /feeds/videos.xml?channel_id=<id>,
// and each video's placeholder thumbnail thumbs/<video id>.png at /vi/<video id>/hqdefault.png.
// Start it from the project folder: java stubs/feed/FeedServer.java [port] [folder]
// (defaults: 8620, the port the app's feed URL setting names, and stubs/feed).
package com.mivorio.dev620048.app720768;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class FeedServer {

    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/feeds/videos.xml", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String channel = query == null ? "" : query.replaceFirst("^.*channel_id=([^&]*).*$", "$1");
            Path file = folder.resolve("channels").resolve(channel + ".tsv");
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "No such channel".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // Unlike YouTube's feed, which also gives the channel's title, link, author and
            // published date, and each entry an author, updated time, media:content and
            // media:community, this stub emits only yt:channelId and the entries built from the
            // tsv.
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed"
                    + " xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns:media=\"http://search.yahoo.com/mrss/\""
                    + " xmlns=\"http://www.w3.org/2005/Atom\">\n <yt:channelId>" + escape(channel) + "</yt:channelId>\n");
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] video = line.split("\t", 4);
                if (video.length < 4) continue;
                String id = escape(video[0]);
                // Thumbnails point at this server as PNGs sized 120 by 90, where YouTube's feed
                // names a JPEG on its image host sized 480 by 360.
                xml.append(" <entry>\n  <id>yt:video:").append(id).append("</id>\n  <yt:videoId>").append(id)
                        .append("</yt:videoId>\n  <yt:channelId>").append(escape(channel)).append("</yt:channelId>\n  <title>")
                        .append(escape(video[1])).append("</title>\n  <link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=")
                        .append(id).append("\"/>\n  <published>").append(escape(video[2])).append("</published>\n  <media:group>\n   <media:title>")
                        .append(escape(video[1])).append("</media:title>\n   <media:thumbnail url=\"http://127.0.0.1:").append(port)
                        .append("/vi/").append(id).append("/hqdefault.png\" width=\"120\" height=\"90\"/>\n   <media:description>")
                        .append(escape(video[3])).append("</media:description>\n  </media:group>\n </entry>\n");
            }
            send(exchange, 200, "application/atom+xml; charset=UTF-8", xml.append("</feed>\n").toString().getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/vi/", exchange -> {
            Path thumb = folder.resolve("thumbs").resolve(exchange.getRequestURI().getPath().split("/")[2] + ".png");
            if (Files.isRegularFile(thumb))
                send(exchange, 200, "image/png", Files.readAllBytes(thumb));
            else
                send(exchange, 404, "text/plain", "No such thumbnail".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8620;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/feed"));
        System.out.println("Feed server on http://127.0.0.1:" + port + "/feeds/videos.xml?channel_id=<id>");
    }
}
