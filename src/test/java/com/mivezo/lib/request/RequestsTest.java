/*
 * Exercises the library's network helpers against a TestHttp server. JsonElementRequest and
 * UpdateRequest go through a Volley queue, HttpRequest.start is called directly, DownloadAsync
 * fetches files with progress, and UploadAsyn sends multipart forms. setUp initialises the app, UI
 * and device-info singletons with the Robolectric application before any request is built, and
 * tearDown stops the queue before the server. Each asynchronous case waits with
 * TestHttp.idleUntil, which runs the main looper so that callbacks posted there fire. It then
 * asserts on both the delivered value and what the server recorded.
 */
package com.mivezo.lib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.util.ArrayMap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivezo.lib.DownloadListener;
import com.mivezo.lib.R;
import com.mivezo.lib.TestHttp;
import com.mivezo.lib.manager.BaseAppManager;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.view.ProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    private Application app;
    private TestHttp http;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BaseAppManager.getInstance().init(app);
        BaseUIManager.getInstance().init(app);
        DeviceInfo.getInstance().init(app);
        http = new TestHttp();
        // A real Volley queue, whose replies are delivered on the main looper that idleUntil
        // drives.
        queue = Volley.newRequestQueue(app);
    }

    @After
    public void tearDown() {
        queue.stop();
        http.stop();
    }

    /**
     * Returns the parsed reply. A null body is expected to produce a GET, and the result is null
     * if nothing is delivered before idleUntil gives up.
     */
    private JsonElement fetch(String path, Map<String, String> body) throws Exception {
        AtomicReference<JsonElement> got = new AtomicReference<>();
        // The error listener is null, so a failed request leaves got empty and the caller receives
        // null.
        queue.add(new JsonElementRequest(http.url(path), body, got::set, null));
        TestHttp.idleUntil(() -> got.get() != null);
        return got.get();
    }

    @Test
    public void jsonRequestGetsWithoutBodyAndPostsAForm() throws Exception {
        http.bodies.put("/notes", "{\"count\":3}".getBytes("UTF-8"));
        assertEquals(3, fetch("/notes", null).getAsJsonObject().get("count").getAsInt());
        assertEquals("GET", http.method);
        assertEquals("android/com.renlerio.szsapk/1/1.0", http.userAgent);

        Map<String, String> body = new HashMap<>();
        body.put("key", "盖伦 提莫");
        // A non-null map switches the request to POST with a form-encoded body.
        assertNotNull(fetch("/notes", body));
        assertEquals("POST", http.method);
        assertTrue(http.contentType.startsWith("application/x-www-form-urlencoded"));
        // Each pair is written as name=value followed by '&', with the value percent-encoded, so
        // even a single pair ends in '&'.
        assertEquals("key=%E7%9B%96%E4%BC%A6+%E6%8F%90%E8%8E%AB&", http.requestBody);
        // The same User-Agent is expected for POST as for the GET above.
        assertEquals("android/com.renlerio.szsapk/1/1.0", http.userAgent);
    }

    @Test
    public void nullBodyIsToastedAndStillDelivered() throws Exception {
        // The literal null parses to JsonNull. The request shows the error toast and still passes
        // that element to the listener.
        http.bodies.put("/empty", "null".getBytes("UTF-8"));
        assertTrue(fetch("/empty", null).isJsonNull());
        assertEquals(app.getString(R.string.error_null_net_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void formPostThroughHttpRequestStart() throws Exception {
        http.bodies.put("/form", "{\"ok\":1}".getBytes("UTF-8"));
        Map<String, String> body = new ArrayMap<>();
        body.put("a", "1");
        // Called with 1 as its first argument, start sends the map as a POST synchronously and
        // returns the raw reply text unparsed.
        assertEquals("{\"ok\":1}", new HttpRequest().start(1, http.url("/form"), body));
        assertEquals("POST", http.method);
        assertEquals("a=1&", http.requestBody);
    }

    @Test
    public void updateIsDeliveredOnlyForANewerVersion() throws Exception {
        List<JsonObject> delivered = new ArrayList<>();
        http.bodies.put("/new", "{\"version\":2,\"info\":\"修复\",\"apk\":\"x\"}".getBytes("UTF-8"));
        http.bodies.put("/same", "{\"version\":1,\"info\":\"\",\"apk\":\"x\"}".getBytes("UTF-8"));
        queue.add(new UpdateRequest(http.url("/new"), delivered::add, null));
        // Each request is awaited before the next is queued, so the order of delivered matches the
        // order of the paths.
        TestHttp.idleUntil(() -> delivered.size() == 1);
        queue.add(new UpdateRequest(http.url("/same"), delivered::add, null));
        TestHttp.idleUntil(() -> delivered.size() == 2);
        assertEquals(2, delivered.get(0).get("version").getAsInt());
        assertNull(delivered.get(1));
    }

    /**
     * Runs DownloadAsync for one path, collects every progress array and returns the finished
     * file, or null if it never finishes in time. The same ProgressView is shared across calls.
     */
    private File download(String path, ProgressView pbView, List<Integer[]> progress) throws Exception {
        AtomicReference<File> finished = new AtomicReference<>();
        new DownloadAsync(http.url(path), new DownloadListener() {
            @Override
            public void onDownloadProgress(Integer... values) {
                progress.add(values);
            }

            @Override
            public void onDownloadFinish(File file) {
                finished.set(file);
            }
        }, pbView).execute();
        TestHttp.idleUntil(() -> finished.get() != null);
        return finished.get();
    }

    @Test
    public void downloadReportsProgressAndItsFile() throws Exception {
        // 5000 bytes with a non-zero last byte. The final progress report is expected to hold 5000
        // in both of its slots.
        byte[] apk = new byte[5000];
        apk[4999] = 7;
        http.bodies.put("/client/app.apk", apk);
        http.bodies.put("/client/empty.apk", new byte[0]);
        ProgressView pbView = new ProgressView(app);
        List<Integer[]> progress = new ArrayList<>();

        File file = download("/client/app.apk", pbView, progress);
        // With no Content-Disposition header, the file name is expected to end with the URL's last
        // path segment.
        assertTrue(file.getName().endsWith("app.apk"));
        assertEquals(5000, file.length());
        Integer[] last = progress.get(progress.size() - 1);
        assertEquals(5000, (int) last[0]);
        assertEquals(5000, (int) last[1]);

        // An empty file has no length to divide by.
        assertEquals(0, download("/client/empty.apk", pbView, new ArrayList<>()).length());

        // A name given without quotes is kept whole.
        http.server.createContext("/named", exchange -> {
            // The more specific /named context takes precedence over TestHttp's root context. This
            // handler therefore answers with its own header and 3 bytes, and the bodies map is not
            // consulted.
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=game.apk");
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[3]);
            exchange.close();
        });
        assertTrue(download("/named", pbView, new ArrayList<>()).getName().endsWith("game.apk"));
    }

    @Test
    public void uploadSendsATextFieldAndAFile() throws Exception {
        http.bodies.put("/upload", "{\"status\":1}".getBytes("UTF-8"));
        // A temporary file with known content and name. It is deleted at the end so that runs
        // leave nothing behind.
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write("PNGDATA".getBytes("UTF-8"));
        }
        // Strings and Files share one map. The assertions expect each string as a text part, and
        // each File as a file part carrying its name and bytes.
        ArrayMap<String, Object> body = new ArrayMap<>();
        body.put("content", "今天上分了");
        body.put("photo", photo);
        AtomicReference<JsonElement> got = new AtomicReference<>();
        new UploadAsyn(http.url("/upload"), body, got::set).execute();
        TestHttp.idleUntil(() -> got.get() != null);

        assertEquals(1, got.get().getAsJsonObject().get("status").getAsInt());
        assertTrue(http.contentType.startsWith("multipart/form-data"));
        // TestHttp decoded the multipart body as UTF-8, so both the text field and the file bytes
        // can be searched for as strings.
        assertTrue(http.requestBody.contains("name=\"content\""));
        assertTrue(http.requestBody.contains("今天上分了"));
        assertTrue(http.requestBody.contains("filename=\"" + photo.getName() + "\""));
        assertTrue(http.requestBody.contains("PNGDATA"));

        // A reply that is not JSON gives null.
        http.bodies.put("/busy", "<html>busy</html>".getBytes("UTF-8"));
        AtomicReference<Boolean> nothing = new AtomicReference<>();
        // The listener records only whether the result was null, so the wait ends whether or not a
        // value arrives.
        new UploadAsyn(http.url("/busy"), body, result -> nothing.set(result == null)).execute();
        TestHttp.idleUntil(() -> nothing.get() != null);
        assertEquals(Boolean.TRUE, nothing.get());
        Files.delete(photo.toPath());
    }
}
