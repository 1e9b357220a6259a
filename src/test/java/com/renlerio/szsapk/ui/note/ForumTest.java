/*
 * Tests the forum page inside MainActivity: section lists with paging and banners, the ranking
 * tab's spinners, the photo waterfall, search and hot words, and NoteDetailActivity. openForum()
 * starts MainActivity once so the banners get saved, then starts it again and shows the forum
 * page. It keeps the inner pager in tabs, so it must run before tab(). tab() selects a tab and
 * returns its fragment; list() and posts() reach a tab's list and count its posts. Tab 0 has the
 * banner, 1 is the ranking, 2 a section list and 3 the waterfall; outer page 2 holds search.
 */
package com.renlerio.szsapk.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.view.staggeredgridview.xlist.XListView;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.main.MainActivity;
import com.renlerio.szsapk.ui.news.NewsDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    @Rule
    public Backend backend = new Backend();
    /**
     * main and tabs are set by openForum() and read by the tests and tab().
     */
    private MainActivity main;
    private ViewPager tabs;

    /** MainActivity on its forum page. */
    private void openForum() throws InterruptedException {
        // The section lists show the banners saved by an earlier start.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The second activity below reads the banners saved by this first start, so the test waits
        // until the key is stored.
        Backend.runUntil(() -> SharedDataUtilsHolder.bannersSaved());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(1);
        // The inner forum pager exists only once the outer pager has shown page 1.
        Backend.runUntil(() -> main.findViewById(R.id.note_main_vp) != null);
        tabs = (ViewPager) main.findViewById(R.id.note_main_vp);
    }

    private Fragment tab(int position) throws InterruptedException {
        tabs.setCurrentItem(position);
        Backend.settle();
        // After the tab is selected and work settles, instantiateItem is used to obtain the
        // fragment at that position.
        return (Fragment) tabs.getAdapter().instantiateItem(tabs, position);
    }

    private static ListView list(Fragment fragment) {
        return ((PullToRefreshListView) fragment.getView().findViewById(R.id.base_ptr_lv)).getRefreshableView();
    }

    private static int posts(ListView lv) {
        // A null adapter counts as 0; e.g. 13 rows with 2 headers and 1 footer give 10 posts.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void aSectionListLoadsItsPostsAndPages() throws Exception {
        openForum();
        ShowNoteListFragment discuss = (ShowNoteListFragment) tab(2);
        ListView lv = list(discuss);
        // The first page has 10 posts; onLastItemVisible loads the next, which brings 2 more for
        // 12.
        Backend.runUntil(() -> posts(lv) == 10);
        assertEquals(10, posts(lv));
        discuss.onLastItemVisible();
        Backend.runUntil(() -> posts(lv) == 12);
        assertEquals(12, posts(lv));

        Note first = (Note) lv.getItemAtPosition(lv.getHeaderViewsCount());
        // Clicking the first post opens NoteDetailActivity with that post's noteId.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.noteId, detail.getStringExtra(INTENT.NOTE_ID.name()));
    }

    @Test
    public void eachBannerTypeOpensItsTargetAndOneDotIsBlack() throws Exception {
        openForum();
        ShowNoteListFragment essence = (ShowNoteListFragment) tab(0);
        ViewPager banner = (ViewPager) essence.getView().getRootView().findViewById(R.id.base_head_my_viewpager);
        // Each of the 3 banner pages carries its target as a JsonObject under banner_tag.
        Backend.runUntil(() -> banner.getAdapter() != null && banner.getChildCount() == 3);
        for (int i = 0; i < banner.getChildCount(); i++) {
            View page = banner.getChildAt(i);
            JsonObject target = (JsonObject) page.getTag(R.id.banner_tag);
            page.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            // Type 0 opens its url with ACTION_VIEW, type 1 opens news 1, and any other type opens
            // post 60.
            switch (target.get("type").getAsInt()) {
                case 0:
                    assertEquals(Intent.ACTION_VIEW, opened.getAction());
                    assertEquals(target.get("url").getAsString(), opened.getDataString());
                    break;
                case 1:
                    assertEquals(NewsDetailActivity.class.getName(), opened.getComponent().getClassName());
                    assertEquals("1", opened.getStringExtra("id"));
                    break;
                default:
                    assertEquals(NoteDetailActivity.class.getName(), opened.getComponent().getClassName());
                    assertEquals("60", opened.getStringExtra(INTENT.NOTE_ID.name()));
                    break;
            }
        }
        // A view tagged with something other than a JsonObject makes the listener start nothing.
        View foreign = new View(main);
        foreign.setTag(R.id.banner_tag, "not a banner");
        new com.renlerio.szsapk.ui.global.OnOpenBannerListener().onClick(foreign);
        assertNull(shadowOf(main).getNextStartedActivity());

        ViewGroup dots = (ViewGroup) essence.getView().getRootView().findViewById(R.id.base_head_dots_parent_ll);
        // Moving to page 2 and back to 0 must leave exactly one black dot, the first, so the dots
        // follow the current page.
        banner.setCurrentItem(2);
        banner.setCurrentItem(0);
        int black = 0;
        for (int i = 0; i < dots.getChildCount(); i++)
            black += ((ColorDrawable) dots.getChildAt(i).getBackground()).getColor() == Color.BLACK ? 1 : 0;
        assertEquals(1, black);
        assertEquals(Color.BLACK, ((ColorDrawable) dots.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void theRankingSpinnersSwitchListsWithoutAnotherRequest() throws Exception {
        openForum();
        RankingNoteFragment ranking = (RankingNoteFragment) tab(1);
        ListView lv = list(ranking);
        Backend.runUntil(() -> posts(lv) > 0);
        Note topShuang = (Note) lv.getItemAtPosition(lv.getHeaderViewsCount());
        // With the server stopped, the new order can only come from posts already loaded.
        backend.server.stop();
        ((Spinner) main.findViewById(R.id.note_main_keng_shuang_spinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.note_main_ranking_type_spinner)).setSelection(3);
        Backend.settle();
        Note topKeng = (Note) lv.getItemAtPosition(lv.getHeaderViewsCount());
        // The top post by keng must have at least the keng count of the former top post and at
        // least that of every post below it.
        assertTrue(topKeng.kengNum >= topShuang.kengNum);
        for (int i = 1; i < posts(lv); i++)
            assertTrue(((Note) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).kengNum <= topKeng.kengNum);
        assertTrue(topKeng.kengNum > 0);
    }

    @Test
    public void aRefreshShowsTheRankingThatTheSpinnersChose() throws Exception {
        openForum();
        RankingNoteFragment ranking = (RankingNoteFragment) tab(1);
        ListView lv = list(ranking);
        Backend.runUntil(() -> posts(lv) > 0);
        ((Spinner) main.findViewById(R.id.note_main_keng_shuang_spinner)).setSelection(1);
        ((Spinner) main.findViewById(R.id.note_main_ranking_type_spinner)).setSelection(3);
        Backend.settle();
        List<String> kengAll = new ArrayList<>();
        for (int i = 0; i < posts(lv); i++)
            kengAll.add(((Note) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).noteId);

        // A one-element array lets the observer set a flag that the runUntil lambda can read.
        boolean[] reloaded = {false};
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                reloaded[0] = true;
            }
        });
        // The refresh is sent after the spinners chose keng and type 3, and it must bring back the
        // same posts in the same order.
        ranking.onRefresh((PullToRefreshListView) ranking.getView().findViewById(R.id.base_ptr_lv));
        Backend.runUntil(() -> reloaded[0]);
        assertEquals(kengAll.size(), posts(lv));
        for (int i = 0; i < posts(lv); i++)
            assertEquals(kengAll.get(i), ((Note) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).noteId);
        // An error reply leaves the ranking shown.
        ranking.onResponse(JsonParser.parseString("{\"root\":{\"status\":\"error\",\"msg\":\"服务器忙\"}}"));
        assertEquals(kengAll.size(), posts(lv));
    }

    @Test
    public void thePhotoWallShowsItsPhotosAgainAfterATabRoundTrip() throws Exception {
        openForum();
        tab(3);
        XListView waterfall = (XListView) main.findViewById(R.id.base_waterfall_list);
        Backend.runUntil(() -> waterfall.getAdapter() != null && waterfall.getAdapter().getCount() == 10);
        // Jumping to tab 8 and back to 2 without smooth scrolling lets tab 3's view be rebuilt;
        // the new list must still show the same 10 photos.
        tabs.setCurrentItem(8, false);
        tabs.setCurrentItem(2, false);
        Backend.settle();
        XListView rebuilt = (XListView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, 3)).getView().findViewById(R.id.base_waterfall_list);
        assertNotSame(waterfall, rebuilt);
        assertEquals(10, rebuilt.getAdapter().getCount());
    }

    @Test
    public void theRealityShowWaterfallRefreshesAndLoadsMore() throws Exception {
        openForum();
        tab(3);
        XListView waterfall = (XListView) main.findViewById(R.id.base_waterfall_list);
        Backend.runUntil(() -> waterfall.getAdapter() != null && waterfall.getAdapter().getCount() == 10);
        assertEquals(10, waterfall.getAdapter().getCount());

        // The load-more footer is the third child of the waterfall's first child.
        View footer = ((ViewGroup) waterfall.getChildAt(0)).getChildAt(2);
        footer.performClick();
        Backend.runUntil(() -> waterfall.getAdapter().getCount() == 12);
        assertEquals(12, waterfall.getAdapter().getCount());

        long now = SystemClock.uptimeMillis();
        // A drag from y 10 to y 600 within 100 ms acts as a pull to refresh, which resets the list
        // to the first 10.
        waterfall.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waterfall.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        Backend.runUntil(() -> waterfall.getAdapter().getCount() == 10);
        assertEquals(10, waterfall.getAdapter().getCount());
        assertNotNull(waterfall.getItemAtPosition(0));
        // A load-more that fails is asked for again by the next one.
        backend.server.stop();
        footer.performClick();
        Backend.settle();
        backend.server = new BackendServer().start();
        System.setProperty(HttpUtils.SERVER_SETTING, backend.server.url());
        footer.performClick();
        Backend.runUntil(() -> waterfall.getAdapter().getCount() == 12);
        assertEquals(12, waterfall.getAdapter().getCount());

        // On this tab the second spinner picks the gender of the posts' authors.
        ((Spinner) main.findViewById(R.id.note_main_ranking_type_spinner)).setSelection(2);
        // Choosing entry 2 filters the waterfall to 6 posts whose authors are all marked 女.
        Backend.runUntil(() -> waterfall.getAdapter().getCount() == 6);
        for (int i = 0; i < waterfall.getAdapter().getCount(); i++)
            assertEquals("女", ((Note) waterfall.getItemAtPosition(i)).gender);
    }

    @Test
    public void searchShowsMatchingPostsAndAnEmptyKeyIsRefused() throws Exception {
        openForum();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(2);
        Backend.runUntil(() -> main.findViewById(R.id.frag_search_action_tv) != null);
        // An empty key shows a toast and starts nothing.
        main.findViewById(R.id.frag_search_action_tv).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((TextView) main.findViewById(R.id.note_main_search_inputkey_et)).setText("亚索");
        main.findViewById(R.id.frag_search_action_tv).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        // The typed key is passed to the search screen as the "key" extra, and each result's
        // content contains it.
        assertEquals("亚索", search.getStringExtra("key"));
        com.renlerio.szsapk.ui.more.SearchActivity results =
                Robolectric.buildActivity(com.renlerio.szsapk.ui.more.SearchActivity.class, search).setup().get();
        ListView lv = ((PullToRefreshListView) results.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        Backend.runUntil(() -> posts(lv) > 0);
        for (int i = 0; i < posts(lv); i++)
            assertTrue(((Note) lv.getItemAtPosition(lv.getHeaderViewsCount() + i)).content.contains("亚索"));
        // A new key that no post has empties the list.
        ((ShowNoteListFragment) results.getSupportFragmentManager().getFragments().get(0)).refresh("无人提起的词");
        Backend.runUntil(() -> posts(lv) == 0);
        assertEquals(0, posts(lv));
    }

    @Test
    public void theHotWordsShowAndATapSearchesForOne() throws Exception {
        openForum();
        ((ViewPager) main.findViewById(R.id.main_vp)).setCurrentItem(2);
        Backend.runUntil(() -> main.findViewById(R.id.note_main_hotekey_view) != null);
        ViewGroup words = (ViewGroup) main.findViewById(R.id.note_main_hotekey_view);
        // Five hot words are shown; tapping one starts a search with its text as a CharSequence
        // key extra.
        assertEquals(5, words.getChildCount());
        assertEquals("盖伦", ((TextView) words.getChildAt(0)).getText().toString());
        words.getChildAt(1).performClick();
        assertEquals("提莫", shadowOf(main).getNextStartedActivity().getCharSequenceExtra("key").toString());
    }

    @Test
    public void theDetailShowsThePostAndPagesItsComments() throws Exception {
        Intent intent = new Intent().putExtra(INTENT.NOTE_ID.name(), "60");
        NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        TextView content = (TextView) detail.findViewById(R.id.item_note_content_tv);
        // The test waits for both the first 10 comments and the post text, which ends with the
        // post id in full-width brackets.
        Backend.runUntil(() -> posts(lv) == 10 && content.getText().length() > 0);
        assertTrue(content.getText().toString().endsWith("（60）"));
        // Paging the comments brings 5 more, for 15.
        detail.onLastItemVisible();
        Backend.runUntil(() -> posts(lv) == 15);
        assertEquals(15, posts(lv));
        // Tapping the post and a comment opens the two menus, found by their tags.
        detail.findViewById(R.id.note_view_id).performClick();
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Backend.settle();
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("dialog_note_detail"));
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("dialog_note_comment"));

        // A post that does not load can still be answered.
        NoteDetailActivity missing = Robolectric.buildActivity(NoteDetailActivity.class,
                new Intent().putExtra(INTENT.NOTE_ID.name(), "999")).setup().get();
        Backend.settle();
        // For a post id the server does not return, the review menu item still starts the composer
        // with NOTE_ID 999.
        missing.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_review));
        assertEquals("999", shadowOf(missing).getNextStartedActivity().getStringExtra(INTENT.NOTE_ID.name()));

        // Opened with the post alone, the detail loads the post's comments.
        String post = new com.mivezo.lib.request.HttpRequest().start(0, HttpUtils.initSDKURL("forum_detail/60"), null);
        // Here the post is passed whole as NOTE_STR, the root object of the server's reply,
        // instead of an id.
        NoteDetailActivity given = Robolectric.buildActivity(NoteDetailActivity.class, new Intent().putExtra(INTENT.NOTE_STR.name(),
                JsonParser.parseString(post).getAsJsonObject().get("root").toString())).setup().get();
        ListView comments = ((PullToRefreshListView) given.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        Backend.runUntil(() -> posts(comments) == 10);
        assertEquals(10, posts(comments));
    }

    /** Whether MainActivity has saved the banners that the section lists show. */
    static class SharedDataUtilsHolder {
        /**
         * True once MainActivity's shared preferences hold the XXS_Note_Banner key, whatever its
         * value.
         */
        static boolean bannersSaved() {
            return com.mivezo.lib.utils.SharedDataUtils.getInstance().sharesPre
                    .contains(com.renlerio.szsapk.enummanager.SharedDataEnum.XXS_Note_Banner.name());
        }
    }
}
