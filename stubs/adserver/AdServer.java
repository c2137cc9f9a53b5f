// Stand-in for the video SDK's ad server (an ad service, not rebuilt): a small HTTP program on
// 127.0.0.1 that answers an ad request with an ad whose video, pages, tracking and report URLs are
// on itself, serves the video clip and the APK beside this file, and prints and keeps each report.
// Start: java stubs/adserver/AdServer.java [port] (from the project folder; the default port is the
// one the manifest's independent_video_server names).
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AdServer {
    public static final int PORT = 18960;
    private static final File FILES = new File("stubs/adserver");

    private final HttpServer server;
    private final String base;
    private final List<String> reports = new ArrayList<>();
    private int ads;
    /** seconds the ads it serves stay valid */
    public volatile long expireIn = 3600;
    /** the video file the ads name (a missing one answers 404) */
    public volatile String video = "ad.mp4";
    /** answered to an ad request instead of an ad, where set */
    public volatile String answer;

    public AdServer(int port) throws IOException {
        base = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT).start();
    }

    public AdServer start() {
        server.start();
        System.out.println("ad server on " + base);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** each ad request, report and tracking call received so far: "path?query body" */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        if (path.equals("/ad")) {
            System.out.println("ad server: ad request " + body);
            synchronized (reports) {
                reports.add(path + " " + body);
            }
            send(exchange, 200, "application/json", (answer != null ? answer : ad()).getBytes("utf-8"));
        } else if (path.equals("/report") || path.equals("/track")) {
            String report = path + (query == null ? "" : "?" + query) + " " + body;
            System.out.println("ad server: " + report);
            synchronized (reports) {
                reports.add(report);
            }
            send(exchange, 200, "text/plain", "ok".getBytes("utf-8"));
        } else if (path.equals("/page")) {
            send(exchange, 200, "text/html", page("广告详情").getBytes("utf-8"));
        } else {
            File file = new File(FILES, path.substring(path.lastIndexOf('/') + 1));
            if (path.startsWith("/files/") && file.isFile()) {
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes("utf-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("utf-8");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /** a page with the five links the SDK's web page handles */
    private String page(String title) throws IOException {
        String link = URLEncoder.encode(base + "page", "utf-8");
        return "<html><body><h3>" + title + "</h3>"
                + "<a href=\"video://videoclose\">关闭</a> "
                + "<a href=\"video://replay\">重播</a> "
                + "<a href=\"video://store?file_url=" + URLEncoder.encode(base + "files/sample.apk", "utf-8") + "\">下载</a> "
                + "<a href=\"video://outapp?url=" + link + "&download=1&package=com.adserver.sampleapp\">浏览器打开</a> "
                + "<a href=\"video://inapp?url=" + link + "\">查看详情</a>"
                + "</body></html>";
    }

    private String ad() throws IOException {
        int n;
        synchronized (reports) {
            n = ++ads;
        }
        return "{\"confirm_exit\":1,\"ad\":{"
                + "\"ad_id\":\"ad" + n + "\",\"request_id\":\"req" + n + "\",\"placement_id\":\"place1\","
                + "\"video_url\":\"" + base + "files/" + video + "\","
                + "\"expire_time\":" + (System.currentTimeMillis() / 1000 + expireIn) + ","
                + "\"min_play_time\":1000,"
                + "\"tracking\":{\"t_2000\":[\"" + base + "track?at=2000\"]},"
                + "\"report_urls\":[\"" + base + "track?at=show\"],"
                + "\"page_type\":\"html\",\"page_content\":" + quote(page("示例应用")) + ","
                + "\"end_page\":" + quote(page("感谢观看")) + ","
                + "\"app_name\":\"sample\",\"package_name\":\"com.adserver.sampleapp\",\"app_id\":\"1001\","
                + "\"download_url\":\"" + base + "files/sample.apk\"}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
