/*
 * Stand-in for the ad services of the bundled ad SDK com.jalvatia, which cannot be had here: a
 * plain server on 127.0.0.1 only, reached through the jalvatia.server setting. It answers the
 * remote switches, the app's ad settings (/mrg/info/), the full-screen ad's HTML (/mrg/full/,
 * "ad close" while the app's ads are switched off), the recommended-apps and inner-ad pages, the
 * virtual goods (get_vg), the event and fixed banners (as HTML, or as an AdMob banner while
 * adSource is 1), and records the reports it receives. A purchase (purchase_vg/spend) is
 * never paid here: it answers unpaid.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class JalvaServer {
    /** The setting that the SDK reads (AppConfig.host). */
    public static final String SETTING = "jalvatia.server";

    private final HttpServer http;
    /** The app's ad status: 1 ads on, 0 switched off. */
    public volatile int adStatus = 1;
    /** Where the event and fixed banners come from: 0 their own HTML, 1 AdMob. */
    public volatile int adSource = 0;
    private int bannerCount = 0;
    /** How many recommended apps are new. */
    public volatile int newApps = 3;
    /** Each request received: method, path and query (with the body after " " for a POST). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public JalvaServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    public JalvaServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to put in the jalvatia.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The query parameters of the newest request to the path. */
    public Map<String, String> lastQuery(String path) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        for (int i = requests.size() - 1; i >= 0; i--) {
            String[] parts = requests.get(i).split(" ");
            if (parts[1].startsWith(path + "?")) {
                for (String pair : parts[1].substring(path.length() + 1).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                break;
            }
        }
        return query;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body));
        switch (path) {
            case "/v1/":
                send(exchange, "{\"JalvaTia\":{\"Impress-Interval\":60},\"other-sdks\":{\"scan\":0},"
                        + "\"scan\":{\"scan\":1,\"up\":1}}");
                break;
            case "/mrg/info/":
                send(exchange, "{\"success\":true,\"code\":0,\"count\":1,\"info\":{\"status\":" + adStatus
                        + ",\"newCount\":" + newApps + ",\"centerScale\":0.8,\"bottomScale\":0.25,"
                        + "\"fullScreenScale\":0.9,\"recommendScale\":0.8,\"defaultSize\":0}}");
                break;
            case "/mrg/full/":
                String osr = query != null && query.contains("osr=1") ? "landscape" : "portrait";
                send(exchange, adStatus == 0 ? "ad close" : "<html><body><a href=\"" + url()
                        + "/game.html\">Full-screen ad (" + osr + ")</a><script>function onLoadFinished(){}</script></body></html>");
                break;
            case "/mrg/rec/":
                send(exchange, "<html><body><a href=\"" + url() + "/game.html\">" + newApps + " new apps</a></body></html>");
                break;
            case "/mrg/inner/":
                send(exchange, "<html><body>Inner ad</body></html>");
                break;
            case "/mrg/event/":
            case "/mrg/fixed/":
                send(exchange, banner(path.equals("/mrg/event/") ? body : query));
                break;
            case "/mrg/adinfo/":
            case "/mrg/click/":
            case "/mrg/duration/":
                send(exchange, "{\"success\":true,\"code\":0}");
                break;
            case "/click/get_vg":
                send(exchange, "{\"success\":true,\"goods\":[{\"id\":1,\"name\":\"coins\",\"price\":10},"
                        + "{\"id\":2,\"name\":\"gems\",\"price\":50}]}");
                break;
            case "/click/purchase_vg/spend":
                send(exchange, "{\"success\":false,\"paid\":false,\"message\":\"unpaid\"}");
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
        }
    }

    /** The next banner, of the size asked for, as the SDK's ad JSON. */
    private synchronized String banner(String form) {
        String size = form != null && form.matches(".*size=\\d+x\\d+.*") ? form.replaceAll(".*size=(\\d+x\\d+).*", "$1") : "320x50";
        int number = ++bannerCount;
        return "{\"success\":true,\"code\":0,\"count\":1,\"status\":0,\"adSize\":\"" + size + "\",\"adSource\":" + adSource
                + ",\"baseUrl\":\"" + url() + "/mrg/\",\"displayInfo\":{\"displayInterval\":30},\"contents\":[{\"html\":"
                + "\"<html><body><a href='" + url() + "/game.html'>Banner " + number + "</a></body></html>\"}]}";
    }

    private static void send(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
