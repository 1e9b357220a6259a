/*
 * Stand-in for the ad service of the bundled ad SDK com.ads.adlib_android, which cannot be had
 * here: a plain server on 127.0.0.1 only. GetAd3 answers the SDK's XML with the next ad of a
 * small list for the asked ad type (1 banner, 2 full screen), in turn; it serves the creative
 * pages (whose links are the SDK's 127.0.0.1/action clicks), the landing pages and the APK
 * downloads, and records every fee call it receives. The SDK reaches it through the adlib.server
 * setting.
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
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class AdServer {
    /** The setting that the SDK reads (AdConfig.host()). */
    public static final String SETTING = "adlib.server";

    /** An ad of the list: id, ad type, click action and the package that its download installs. */
    private static final Object[][] ADS = {
            {1, 1, "browse", ""},
            {2, 1, "download", "com.example.lanegame"},
            {3, 2, "browse", ""},
    };

    private final HttpServer http;
    private final int[] next = new int[3];
    /** Each GetAd3 form received, in order. */
    public final List<Map<String, String>> adRequests = new CopyOnWriteArrayList<>();
    /** Each fee call received, as path?body. */
    public final List<String> fees = new CopyOnWriteArrayList<>();

    public AdServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    public AdServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The address to put in the adlib.server setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.equals("/AdShowService.asmx/GetAd3")) {
            Map<String, String> form = new LinkedHashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            adRequests.add(form);
            send(exchange, "text/xml", "<AdResult>" + nextAd(form.get("adtype")) + "</AdResult>");
        } else if (path.startsWith("/fee/")) {
            fees.add(path + "?" + body);
            send(exchange, "text/plain", "ok");
        } else if (path.matches("/creative/\\d+\\.html")) {
            Object[] ad = ADS[Integer.parseInt(path.replaceAll("\\D", "")) - 1];
            send(exchange, "text/html", "<html><body><a href=\"http://127.0.0.1/action?adid=" + ad[0] + "&action=" + ad[2]
                    + "&flag=1\">Ad " + ad[0] + "</a></body></html>");
        } else if (path.matches("/landing/\\d+\\.html")) {
            send(exchange, "text/html", "<html><body>Landing page of ad " + path.replaceAll("\\D", "") + "</body></html>");
        } else if (path.matches("/apk/[\\w.]+\\.apk")) {
            byte[] apk = new byte[4096];
            Arrays.fill(apk, (byte) path.length());
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The next ad of the asked type as the SDK's adContent element; adid -1 when the list has none. */
    private synchronized String nextAd(String adType) {
        int type = "2".equals(adType) ? 2 : 1;
        Object[][] ofType = Arrays.stream(ADS).filter(ad -> (int) ad[1] == type).toArray(Object[][]::new);
        if (ofType.length == 0)
            return "<adContent><adid>-1</adid></adContent>";
        int position = next[type]++ % ofType.length;
        Object[] ad = ofType[position];
        String click = "download".equals(ad[2]) ? url() + "/apk/" + ad[3] + ".apk" : url() + "/landing/" + ad[0] + ".html?cid={cid}";
        return "<adContent><adid>" + ad[0] + "</adid><showtime>5</showtime><turns>1</turns><adtype>" + type
                + "</adtype><uri>" + url() + "/creative/" + ad[0] + ".html</uri><lastposition>" + position
                + "</lastposition><w>320</w><h>50</h><feeuri>" + url() + "/fee/Fee.aspx?adid=" + ad[0]
                + "&amp;flag=0&amp;actionflag=0&amp;cid=&amp;key=</feeuri><actdata>" + click + "</actdata>"
                + "<pkgname>" + ad[3] + "</pkgname></adContent>";
    }

    private static void send(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
