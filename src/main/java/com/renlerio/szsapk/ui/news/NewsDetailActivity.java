/*
 * Shows one news article in a web view by fetching its fields from the server and filling them
 * into an HTML template read from the app's assets. onCreate wires up the web view clients, reads
 * the article id from the launching intent, loads the template into oldHtmlStr and then sends the
 * request. The response handler copies the template, substitutes the title, date and body
 * placeholders, and loads the result. Every link the page tries to open goes through
 * parseUrlLoading, which sends custom schemes to a photo screen, an external viewer, an in-place
 * reload for another article, or a banner handler.
 */
package com.renlerio.szsapk.ui.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.OnOpenBannerListener;
import com.renlerio.szsapk.ui.more.PhotoActivity;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.manager.BaseWVClient;
import com.mivezo.lib.manager.BaseWebChromClient;
import com.mivezo.lib.request.JsonObjRequest;
import com.mivezo.lib.utils.L;
import com.mivezo.lib.view.BaseWebView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class NewsDetailActivity extends BaseFragmentActivity {
    // Data
    private String oldHtmlStr, htmlTempStr;
    /**
     * Created on the first articleclick link that is not a plain type 1 article.
     */
    private OnOpenBannerListener openJson;
    private Intent intent;
    /**
     * Replaced when an articleclick link of type 1 is tapped, so the next request fetches that
     * article instead.
     */
    private String newsId;
    // Views
    private ProgressBar pb;
    private BaseWebView wv;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_web_view_layout);
        initView();
        intent = getIntent();
        parseIntent();
        // showNewsResult skips rendering while oldHtmlStr is null, so the template is read before
        // the request is sent.
        initHtmlTemp();
        initData();
    }

    private void initView() {
        wv = (BaseWebView) findViewById(R.id.base_web_view);
        pb = (ProgressBar) findViewById(R.id.base_web_progress);
        wv.setWebChromeClient(new BaseWebChromClient(pb));
        // Returning true keeps the web view from navigating by itself; parseUrlLoading decides,
        // and even plain http links are loaded explicitly there.
        wv.setWebViewClient(new BaseWVClient(pb) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                parseUrlLoading(url, view);
                return true;
            }
        });
    }

    private void initData() {
        queue = Volley.newRequestQueue(getApplicationContext());
        loadNewsDetail();
    }

    private void parseIntent() {
        newsId = intent.getStringExtra("id");
        if (TextUtils.isEmpty(newsId)) {
            finish();
        }
    }

    /**
     * Reads the template one byte at a time into a buffer that starts at 500 bytes and grows, then
     * decodes the bytes as UTF-8.
     */
    private void initHtmlTemp() {
        InputStream is;
        try {
            is = getAssets().open("html_content_template.html");
            int count;
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            // read() returns a byte as 0 to 255, or -1 at the end of the stream, which ends the
            // loop.
            while ((count = is.read()) != -1) {
                baf.append(count);
            }
            oldHtmlStr = EncodingUtils.getString(baf.toByteArray(), "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            // A null template makes showNewsResult ignore every response.
            oldHtmlStr = null;
        }
    }

    private void loadNewsDetail() {
        // For id 42 the path is "Portal/p_detail/id/42", which HttpUtils.initAPIURL turns into the
        // full request URL.
        JsonObjRequest newsRequest = new JsonObjRequest(
                HttpUtils.initAPIURL("Portal/p_detail/id/" + newsId, false), new Response.Listener<JsonObject>() {

                    @Override
                    public void onResponse(JsonObject response) {
                        if (response != null) {
                            showNewsResult(response);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        queue.add(newsRequest);
        // The queue is started after each add, including reloads triggered from article links.
        queue.start();
    }

    private void showNewsResult(JsonObject response) {
        if (oldHtmlStr != null) {
            // Each render starts from the untouched template, so a second article still finds all
            // three placeholders.
            htmlTempStr = oldHtmlStr;
            try {
                // Title and date are HTML-escaped, so "A & B" becomes "A &amp; B". The body is
                // inserted as markup, with every "-placeholder" substring removed.
                htmlTempStr = htmlTempStr.replace("【title】",
                        TextUtils.htmlEncode(response.get("title").getAsString()));
                htmlTempStr = htmlTempStr.replace("【datetime】",
                        TextUtils.htmlEncode(response.get("datetime").getAsString()));
                htmlTempStr = htmlTempStr.replace("【body】", response.get("content").getAsString()
                        .replace("-placeholder", ""));
                // With the asset folder as the base URL, relative references in the template
                // resolve to files in assets.
                wv.loadDataWithBaseURL("file:///android_asset/", htmlTempStr, "text/html", "utf-8", null);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void parseUrlLoading(final String url, final WebView wv) {
        L.d("url", url);
        if (url.startsWith("saveto://")) {// photo url
            Intent intent = new Intent(this, PhotoActivity.class);
            intent.putExtra(INTENT.Photo_URL.name(), url.replace("saveto://", "http://"));
            startActivity(intent);
        } else if (url.startsWith("jumpto://")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url.replace("jumpto://", "http://")));
            startActivity(intent);
        } else if (url.startsWith("http")) {
            wv.loadUrl(url);
        } else if (url.startsWith("articleclick://")) {// next news id
            try {
                JsonObject obj = new JsonParser().parse(url.replace("articleclick://", "")).getAsJsonObject();
                if (openJson == null) {
                    openJson = new OnOpenBannerListener();
                    openJson.setContext(this);
                }
                if (obj.has("type")) {
                    int type = obj.get("type").getAsInt();
                    if (type == 1 && obj.has("id")) {
                        newsId = obj.get("id").getAsString();
                        loadNewsDetail();
                    } else {
                        openJson.parseObj(obj);
                    }
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
    }
}
