/*
 * Covers screens reached from the forum. These are the share sheet, the luck certificate page, the
 * player record overlay, a news article's web view with its custom link schemes, and a post
 * photo's save and favourite actions. share() builds SocialDialogFrag, passes ShareContent as JSON
 * under BundleEnum.Share_Content when one is given, and shows the sheet under the tag "share". Web
 * view behaviour is read through Robolectric's WebView shadow: the last loaded URL, the last
 * loadDataWithBaseURL data, and the WebViewClient, whose shouldOverrideUrlLoading is called with
 * crafted links.
 */
package com.renlerio.szsapk.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivezo.lib.request.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.ShareContent;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.AppManager;
import com.renlerio.szsapk.ui.global.SocialDialogFrag;
import com.renlerio.szsapk.ui.main.MainActivity;
import com.renlerio.szsapk.ui.more.PhotoActivity;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.renlerio.szsapk.ui.more.WebViewNormalActivity;
import com.renlerio.szsapk.ui.more.WebViewOverlayActivity;
import com.renlerio.szsapk.ui.news.NewsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumPagesTest {
    @Rule
    public Backend backend = new Backend();

    private SocialDialogFrag share(FragmentActivity host, ShareContent content) throws InterruptedException {
        SocialDialogFrag sheet = new SocialDialogFrag();
        // With null content the sheet gets no arguments at all, which the first test uses to share
        // without a photo.
        if (content != null) {
            android.os.Bundle bd = new android.os.Bundle();
            bd.putString(BundleEnum.Share_Content.name(), new Gson().toJson(content));
            sheet.setArguments(bd);
        }
        sheet.show(host.getSupportFragmentManager(), "share");
        Backend.settle();
        return sheet;
    }

    @Test
    public void sharingReportsSuccessAndXsPostsTheScreenshot() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the view_social_share_qq_tv target ends with the success toast.
        share(host, null).getView().findViewById(R.id.view_social_share_qq_tv).performClick();
        Backend.settle();
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

        // The xs target starts PostActivity, and with no photo given a Photo_URL is still
        // attached.
        share(host, null).getView().findViewById(R.id.view_social_share_xs_tv).performClick();
        Intent post = shadowOf(host).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertNotNull(post.getParcelableExtra(INTENT.Photo_URL.name()));

        // A given photo is posted itself, so no screenshot is taken for it.
        ShareContent photo = new ShareContent();
        photo.imagePath = backend.server.url() + "/images/note/1/300x300.png";
        share(host, photo).getView().findViewById(R.id.view_social_share_xs_tv).performClick();
        // When imagePath is set, Photo_URL is exactly Uri.parse of that path.
        assertEquals(Uri.parse(photo.imagePath), shadowOf(host).getNextStartedActivity().getParcelableExtra(INTENT.Photo_URL.name()));
    }

    @Test
    public void theLuckPageSharesItsTextAndThePlayerRecordIsBuiltFromItsFields() throws Exception {
        Intent luck = new Intent().putExtra(INTENT.TYPE.name(), INTENT.Photo_Luck_Cert)
                .putExtra(INTENT.URL.name(), backend.server.url() + "/luyun/cert.php?id=1")
                .putExtra(INTENT.Data.name(), "提莫下一局的撸运是88");
        WebViewNormalActivity page = Robolectric.buildActivity(WebViewNormalActivity.class, luck).setup().get();
        // The share menu item opens the sheet tagged share_frag, whose JSON content must equal the
        // Data extra the page was opened with.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        Backend.settle();
        DialogFragment sheet = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("share_frag");
        ShareContent shared = new Gson().fromJson(sheet.getArguments().getString(BundleEnum.Share_Content.name()), ShareContent.class);
        assertEquals("提莫下一局的撸运是88", shared.content);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // toQueryPlay takes a server name, a server number and a player name and starts
        // WebViewOverlayActivity.
        AppManager.getInstance().toQueryPlay(host, "祖安", "2", "种蘑菇的提莫");
        Intent record = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewOverlayActivity.class.getName(), record.getComponent().getClassName());
        WebViewOverlayActivity overlay = Robolectric.buildActivity(WebViewOverlayActivity.class, record).setup().get();
        Backend.settle();
        WebView web = (WebView) overlay.findViewById(R.id.base_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith(backend.server.url() + "/phone/playerDetail.php?playerName="));
        // The server name appears URL-encoded in serverName, and the number is passed as sn.
        assertTrue(url.contains("serverName=%E7%A5%96%E5%AE%89"));
        assertTrue(url.contains("&sn=2&"));
        // Fetching the same URL straight from the server confirms the record page names the
        // player.
        assertTrue(new HttpRequest().start(0, url, null).contains("种蘑菇的提莫"));
        // A link to another site opens in the browser, away from the page's script bridge.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/page");
        assertEquals(Intent.ACTION_VIEW, shadowOf(overlay).getNextStartedActivity().getAction());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A player with no server name still gets his record.
        AppManager.getInstance().toQueryPlay(host, null, "2", "种蘑菇的提莫");
        WebViewOverlayActivity unnamed = Robolectric.buildActivity(WebViewOverlayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Backend.settle();
        // A null server name yields an empty serverName parameter between its neighbours rather
        // than a missing one.
        assertTrue(shadowOf((WebView) unnamed.findViewById(R.id.base_web_view)).getLastLoadedUrl().contains("&serverName=&sn=2&"));
    }

    @Test
    public void aNewsArticleFillsTheTemplateAndItsLinksOpenTheirScreens() throws Exception {
        NewsDetailActivity news = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("id", "1")).setup().get();
        WebView web = (WebView) news.findViewById(R.id.base_web_view);
        // The article is loaded with loadDataWithBaseURL, so the test waits until that call has
        // happened.
        Backend.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>新闻 1：新版本英雄平衡性调整</h1>"));
        // No template markers may remain once the article body and fields are filled in.
        assertTrue(!html.contains("【body】") && !html.contains("-placeholder"));

        String photo = backend.server.url().substring(7) + "/images/news/1/600x400.png";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "saveto://" + photo);
        Intent viewer = shadowOf(news).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, viewer).setup().get();
        // The photo viewer built from that intent has one page, for the single image.
        assertEquals(1, ((ViewPager) photos.findViewById(R.id.photo_viewpager)).getAdapter().getCount());

        // An articleclick link with type 2 and id 7 opens NoteDetailActivity for post 7.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "articleclick://{\"type\":2,\"id\":\"7\"}");
        Intent post = shadowOf(news).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("7", post.getStringExtra(INTENT.NOTE_ID.name()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPostsPhotoIsSavedAndFavourited() throws Exception {
        // Reads post 1 straight from the server and takes its root object, whose pic field is the
        // photo URL.
        String noteJson = new HttpRequest().start(0, HttpUtils.initSDKURL("forum_detail/1"), null);
        JsonObject note = new Gson().fromJson(noteJson, JsonObject.class).getAsJsonObject("root");
        String pic = note.get("pic").getAsString();
        backend.login("提莫队长");
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class,
                new Intent().putExtra(INTENT.NOTE_STR.name(), note.toString())).setup().get();
        // Waits until the photo has been written to the image loader's disc cache.
        Backend.runUntil(() -> DiscCacheUtil.findInCache(pic, ImageLoader.getInstance().getDiscCache()) != null);
        // While the photo is not in the cache, save does nothing.
        java.io.File cached = DiscCacheUtil.findInCache(pic, ImageLoader.getInstance().getDiscCache());
        // Renaming the cached file away hides it from the cache, so a save finds nothing and shows
        // no toast; renaming it back lets the next save succeed.
        assertTrue(cached.renameTo(new java.io.File(cached + ".away")));
        photos.findViewById(R.id.photo_save_tv).performClick();
        // This holds only because nothing earlier in the test showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(new java.io.File(cached + ".away").renameTo(cached));
        photos.findViewById(R.id.photo_save_tv).performClick();
        assertEquals("图片成功保存到Camera或相机文件夹中", ShadowToast.getTextOfLatestToast());

        photos.onOptionsItemSelected(new RoboMenuItem(R.id.menu_collect_photo));
        // Collecting and cancelling answer asynchronously, so each waits for its own toast text.
        Backend.runUntil(() -> "图片已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("图片已收藏", ShadowToast.getTextOfLatestToast());
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.menu_cancel_collect_photo));
        Backend.runUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
    }
}
