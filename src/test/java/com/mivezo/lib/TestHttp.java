/*
 * Tests put reply bytes into bodies by path, build addresses with url, and wait on asynchronous
 * code with idleUntil. The handler runs on the server's own thread and records the method,
 * User-Agent, Content-Type and UTF-8 body of each request before it answers. The test thread then
 * reads those fields, so they are volatile and the map is concurrent. Each test calls stop when it
 * is done.
 */
package com.mivezo.lib;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** A loopback HTTP server that answers each path with a set body and keeps the last request. */
public class TestHttp {
    public final HttpServer server;
    /**
     * Keyed by the request path without its query. A path with no entry gets 404, and one mapped
     * to an empty array gets 200 with no body.
     */
    public final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    public volatile String method, userAgent, contentType, requestBody;

    public TestHttp() throws IOException {
        // Port 0 lets the system pick a free port, and url reads the chosen port back. A backlog
        // of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            // Only the first User-Agent value is kept. Both this header and Content-Type are null
            // when the request has none.
            List<String> ua = exchange.getRequestHeaders().get("User-Agent");
            userAgent = ua == null ? null : ua.get(0);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            // The whole request body is read before the reply is sent, so requestBody holds the
            // full form or multipart text.
            requestBody = new String(readAll(exchange.getRequestBody()), "UTF-8");
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // A length of -1 tells the server that no body follows, whereas 0 would announce a
            // chunked body. This covers both the 404 case and an empty entry.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
            // The body is written only when a length was announced, since a -1 response has no
            // body stream to fill.
            if (body != null && body.length > 0) {
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The sleep gives the background threads time to progress between idles. On timeout the
        // method returns without error and leaves the caller's assertions to fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted after the final check.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, so an empty body yields an
     * empty array.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
