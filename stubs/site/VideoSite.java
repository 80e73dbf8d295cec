package site;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the short-video sites and their media hosts, which can't be had here: a small HTTP
 * server on 127.0.0.1 that answers for any host name. A share link http://HOST/CODE/ redirects to
 * the video page http://HOST/video/ID, whose script element "video-data" carries the video's data
 * (title, author, cover, duration and streams); http://HOST/media/ID.mp4 serves the media bytes
 * with Range support and http://HOST/cover/ID.png a cover picture. A code nobody added leads to a
 * page that carries no video. The app reaches it unchanged when the JVM's http.proxyHost and
 * http.proxyPort point at it (see useAsHttpProxy), since OkHttp and HttpURLConnection follow them.
 */
public class VideoSite implements HttpHandler {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private static final byte[] COVER = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAAGUlEQVR42mOwqr76nxLMMGrAqAGjBgwXAwBEu4kf999HAwAAAABJRU5ErkJggg==");

    private final Map<String, Entry> byCode = new ConcurrentHashMap<>();
    private final Map<String, Entry> byId = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    private static final class Entry {
        String id;
        String title;
        String author;
        int durationSeconds;
        byte[] media;
    }

    private VideoSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts the site on 127.0.0.1; port 0 takes a free one.
     */
    public static VideoSite start(int port) throws IOException {
        return new VideoSite(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's plain-http proxy at this site (loopback addresses stay direct).
     */
    public void useAsHttpProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /**
     * Publishes a video under the share code; returns its id.
     */
    public String addVideo(String code, String title, String author, int durationSeconds, byte[] media) {
        Entry e = new Entry();
        e.id = String.valueOf(7000000000L + byId.size() + 1);
        e.title = title;
        e.author = author;
        e.durationSeconds = durationSeconds;
        e.media = media;
        byId.put(e.id, e);
        byCode.put(code, e);
        return e.id;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        if (String.valueOf(getPort()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.startsWith("/video/") && parts.length == 3) {
                sendPage(ex, host, byId.get(parts[2]));
            } else if (path.startsWith("/media/") && parts.length == 3 && byId.containsKey(stripExt(parts[2]))) {
                sendMedia(ex, byId.get(stripExt(parts[2])).media);
            } else if (path.startsWith("/cover/") && parts.length == 3) {
                // Every id, even one never added, gets the same fixed picture, where a real host
                // serves each video's own cover.
                send(ex, 200, "image/png", COVER);
            } else if (parts.length == 2) {
                Entry e = byCode.get(parts[1]);
                ex.getResponseHeaders().set("Location",
                        "http://" + host + "/video/" + (e == null ? parts[1] : e.id));
                send(ex, 302, "text/plain", new byte[0]);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static String stripExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private void sendPage(HttpExchange ex, String host, Entry e) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
        html.append(e == null ? "Video not found" : escape(e.title)).append("</title></head>\n<body>\n");
        if (e != null) {
            String base = "http://" + host;
            Map<String, Object> stream = new LinkedHashMap<>();
            stream.put("url", base + "/media/" + e.id + ".mp4");
            stream.put("mime", "video/mp4");
            // Width and height are fixed at 720 by 1280 for every video; they are not read from
            // the media bytes.
            stream.put("width", 720);
            stream.put("height", 1280);
            List<Object> videos = new ArrayList<>();
            videos.add(stream);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("vid", e.id);
            data.put("title", e.title);
            data.put("author", e.author);
            data.put("cover", base + "/cover/" + e.id + ".png");
            data.put("duration", e.durationSeconds);
            data.put("videos", videos);
            html.append("<img src=\"/cover/").append(e.id).append(".png\" alt=\"\">\n");
            html.append("<script id=\"video-data\" type=\"application/json\">")
                    .append(new Gson().toJson(data)).append("</script>\n");
        } else {
            html.append("<p>This video isn't available.</p>\n");
        }
        html.append("</body></html>\n");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void sendMedia(HttpExchange ex, byte[] media) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m == null || !m.matches() || (m.group(1).isEmpty() && m.group(2).isEmpty())) {
            send(ex, 200, "video/mp4", media);
            return;
        }
        int total = media.length;
        int start;
        int end;
        if (m.group(1).isEmpty()) {
            start = Math.max(0, total - Integer.parseInt(m.group(2)));
            end = total - 1;
        } else {
            start = Integer.parseInt(m.group(1));
            end = m.group(2).isEmpty() ? total - 1 : Math.min(Integer.parseInt(m.group(2)), total - 1);
        }
        if (start >= total || start > end) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(media, start, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        send(ex, 206, "video/mp4", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * java -cp CLASSPATH site.VideoSite PORT FILE...: serves each file as a video whose share code
     * is the file's name without extension, and prints the share links.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: site.VideoSite PORT VIDEO_FILE...");
            System.exit(2);
        }
        VideoSite site = start(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            File f = new File(args[i]);
            String code = stripExt(f.getName());
            // Author and duration are fixed for served files ("site" and 0 seconds), not read from
            // the file; the title is the share code.
            site.addVideo(code, code, "site", 0, Files.readAllBytes(f.toPath()));
            System.out.println("http://vm.tiktok.com/" + code + "/  http://v.douyin.com/" + code + "/");
        }
        System.out.println("serving on 127.0.0.1:" + site.getPort()
                + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + site.getPort());
    }
}
