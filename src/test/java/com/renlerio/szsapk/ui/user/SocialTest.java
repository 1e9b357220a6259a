/*
 * Exercises friends, visitors, user search, private messages, purchase pages and the money display
 * under Robolectric against the Backend rule's server. The helper call sets up server state
 * directly with the current session id. The helpers list and rows read an activity's
 * pull-to-refresh list and count only its data rows, and space opens a user center and waits for
 * it to load. State that call or a screen leaves on the server is seen by screens built later.
 * backend.login switches the signed-in user between steps.
 */
package com.renlerio.szsapk.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.request.HttpRequest;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.bean.UserSpaceInfo;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.global.ItemDialog;
import com.renlerio.szsapk.ui.more.SearchActivity;
import com.renlerio.szsapk.view.UserSpaceView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Reads params as key, value pairs, so an odd count throws ArrayIndexOutOfBoundsException. The
     * sid goes in first, so a pair with the key sid would replace it. For example,
     * call("friend_add", "friend", "3") sends {sid, friend=3} to friend_add? built by
     * HttpUtils.initSDKURL.
     */
    private void call(String path, String... params) {
        HashMap<String, String> body = new HashMap<>();
        body.put("sid", UserManager.getInstance().getSid());
        for (int i = 0; i < params.length; i += 2)
            body.put(params[i], params[i + 1]);
        new HttpRequest().start(0, HttpUtils.initSDKURL(path + "?", body), null);
    }

    /**
     * Every list screen used here keeps its data in the PullToRefreshListView with id base_ptr_lv.
     */
    private static ListView list(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.base_ptr_lv)).getRefreshableView();
    }

    /**
     * A null adapter counts as 0, so the helper can be polled before data arrives. Otherwise
     * headers and footers are subtracted: one header, two friends and one footer give 4 - 1 - 1 =
     * 2.
     */
    private static int rows(ListView lv) {
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void friendsAndVisitorsShowAndAFriendIsDeleted() throws Exception {
        // User 2 opens user 1's info. That visit is the one user 1's visitor list shows at the
        // end.
        backend.login("德玛西亚之力");
        call("user_info", "uid", "1");
        backend.login("提莫队长");
        // Adds users 3 and 4 as friends of user 1. The friend list starts with two rows.
        call("friend_add", "friend", "3");
        call("friend_add", "friend", "4");

        UserFriendsActivity friends = Robolectric.buildActivity(UserFriendsActivity.class,
                new Intent().putExtra(INTENT.TYPE.name(), INTENT.Type_Friend)).setup().get();
        ListView lv = list(friends);
        Backend.runUntil(() -> rows(lv) == 2);
        assertEquals("暗夜猎手", ((UserInfo) lv.getItemAtPosition(lv.getHeaderViewsCount())).username);

        // Clicking the first friend shows an ItemDialog fragment. The loop keeps the last
        // ItemDialog among the fragments.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Backend.settle();
        ItemDialog menu = null;
        for (Fragment f : friends.getSupportFragmentManager().getFragments())
            if (f instanceof ItemDialog)
                menu = (ItemDialog) f;
        ((AlertDialog) menu.getDialog()).getListView().performItemClick(null, 2, 2);
        // Item 2 of that menu deletes the friend. A freshly built activity reloads the list from
        // the server.
        Backend.runUntil(() -> "已删除好友".equals(ShadowToast.getTextOfLatestToast()));
        UserFriendsActivity after = Robolectric.buildActivity(UserFriendsActivity.class,
                new Intent().putExtra(INTENT.TYPE.name(), INTENT.Type_Friend)).setup().get();
        ListView left = list(after);
        Backend.runUntil(() -> rows(left) == 1);
        assertEquals("九尾妖狐", ((UserInfo) left.getItemAtPosition(left.getHeaderViewsCount())).username);

        UserFriendsActivity visitors = Robolectric.buildActivity(UserFriendsActivity.class,
                new Intent().putExtra(INTENT.TYPE.name(), INTENT.Type_Visitor)).setup().get();
        ListView seen = list(visitors);
        Backend.runUntil(() -> rows(seen) == 1);
        assertEquals("德玛西亚之力", ((UserInfo) seen.getItemAtPosition(seen.getHeaderViewsCount())).username);
    }

    @Test
    public void aUserSearchByKeyShowsBesideThePosts() throws Exception {
        // The key extra starts the search. Page 1 of the ViewPager holds the user results.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("key", "提莫")).setup().get();
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) search.findViewById(R.id.base_lib_viewpager);
        pages.setCurrentItem(1);
        Backend.settle();
        // After settle, instantiateItem returns the fragment already attached for position 1, so
        // its view exists.
        Fragment users = (Fragment) pages.getAdapter().instantiateItem(pages, 1);
        ListView lv = ((PullToRefreshListView) users.getView().findViewById(R.id.base_ptr_lv)).getRefreshableView();
        Backend.runUntil(() -> rows(lv) == 1);
        assertEquals("提莫队长", ((UserInfo) lv.getItemAtPosition(lv.getHeaderViewsCount())).username);
    }

    @Test
    public void aMessageShowsInBothListsAndTheChatAndAnEmptyOneIsRefused() throws Exception {
        backend.login("提莫队长");
        UserMessage to = new UserMessage();
        to.uid = 2;
        to.username = "德玛西亚之力";
        // The recipient is passed as the string form of a UserMessage that carries only uid 2 and
        // a username.
        ChartActivity chat = Robolectric.buildActivity(ChartActivity.class,
                new Intent().putExtra(INTENT.Chart_Message.name(), to.toString())).setup().get();
        Backend.settle();
        // Sending with an empty field sends nothing: the chat list later holds exactly one
        // message.
        chat.findViewById(R.id.chart_send_btn).performClick();
        Backend.settle();
        ((EditText) chat.findViewById(R.id.chart_et)).setText("今晚双排吗");
        chat.findViewById(R.id.chart_send_btn).performClick();
        Backend.runUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView sent = list(chat);
        Backend.runUntil(() -> rows(sent) == 1);
        assertEquals("今晚双排吗", ((UserMessage) sent.getItemAtPosition(sent.getHeaderViewsCount())).chartContent);

        UserMessageActivity mine = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        ListView myList = list(mine);
        Backend.runUntil(() -> rows(myList) == 1);
        assertEquals("德玛西亚之力", ((UserMessage) myList.getItemAtPosition(myList.getHeaderViewsCount())).username);

        backend.login("德玛西亚之力");
        UserMessageActivity theirs = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        ListView theirList = list(theirs);
        Backend.runUntil(() -> rows(theirList) == 1);
        UserMessage row = (UserMessage) theirList.getItemAtPosition(theirList.getHeaderViewsCount());
        assertEquals("提莫队长", row.username);
        // A message the recipient has not opened reads isnew 1.
        assertEquals(1, row.isnew.getAsInt());
        theirList.performItemClick(null, theirList.getHeaderViewsCount(), 0);
        // The row click starts the chat. Its Intent is captured and used to build the reply
        // screen.
        Intent open = shadowOf(theirs).getNextStartedActivity();
        ChartActivity reply = Robolectric.buildActivity(ChartActivity.class, open).setup().get();
        ListView conversation = list(reply);
        Backend.runUntil(() -> rows(conversation) == 1);
        assertEquals("今晚双排吗", ((UserMessage) conversation.getItemAtPosition(conversation.getHeaderViewsCount())).chartContent);

        // A long press takes the row away and is consumed, so no chat opens for another row.
        assertTrue(theirs.onItemLongClick(theirList, theirList.getChildAt(theirList.getHeaderViewsCount()),
                theirList.getHeaderViewsCount(), 0));

        // With no server to answer, the loading box goes away.
        backend.server.stop();
        // With the server stopped, the message list's request fails. The wait ends when no
        // fragment, the loading box included, is visible.
        UserMessageActivity offline = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
        Backend.runUntil(() -> offline.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f != null && f.isVisible()));
        assertTrue(offline.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f != null && f.isVisible()));
    }

    @Test
    public void thePurchaseListOpensItsPayPageWhichClosesAndTheUserStaysNonVip() throws Exception {
        backend.login("提莫队长");
        // Volley thread count before the screen opens. After destroy, the count must return to
        // this value.
        long dispatchers = Backend.volleyThreads();
        ActivityController<BuyActivity> controller = Robolectric.buildActivity(BuyActivity.class).setup();
        BuyActivity buy = controller.get();
        ListView lv = list(buy);
        Backend.runUntil(() -> rows(lv) == 3);
        // The footer WebView loads a shop page from the test server.
        assertTrue(shadowOf((WebView) buy.findViewById(R.id.foot_view_webview)).getLastLoadedUrl()
                .startsWith(backend.server.url() + "/static/html/shop/"));
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent pay = shadowOf(buy).getNextStartedActivity();
        // The first item's pay URL carries the session id as a query parameter.
        assertTrue(pay.getStringExtra(INTENT.URL.name()).startsWith(backend.server.url() + "/pay/vip_submit_wap/1?sid="));
        // Closed, the list leaves no request threads behind.
        controller.pause().stop().destroy();
        Backend.runUntil(() -> Backend.volleyThreads() == dispatchers);
        assertEquals(dispatchers, Backend.volleyThreads());

        PayWebViewActivity page = Robolectric.buildActivity(PayWebViewActivity.class, pay).setup().get();
        WebView web = (WebView) page.findViewById(R.id.base_web_view);
        // Fetching the pay URL returns a page containing the unpaid marker, so nothing was paid.
        assertTrue(new HttpRequest().start(0, pay.getStringExtra(INTENT.URL.name()), null).contains("未付款"));
        // Hands the client a callback: URL whose JSON has the event closeModal. Handling it
        // finishes the pay page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "callback://{\"type\":6,\"event\":\"closeModal\"}");
        assertTrue(page.isFinishing());
        // Logging in again reads the flags fresh from the server. Both stay false because nothing
        // was paid.
        backend.login("提莫队长");
        assertFalse(UserManager.getInstance().isVIP());
        assertFalse(AppConfig.getInstance().isVip);
    }

    /**
     * Waiting for the name view ensures the space's data has arrived before callers inspect it.
     */
    private static UserCenterActivity space(Intent intent) throws InterruptedException {
        UserCenterActivity space = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
        Backend.runUntil(() -> ((TextView) space.findViewById(R.id.user_space_user_name)).getText().length() > 0);
        return space;
    }

    @Test
    public void onlyTheOwnSpaceHasTheMoneyAndItsRechargeOpensTheXddOffers() throws Exception {
        backend.login("提莫队长");
        // isShown is false for a view that is hidden or has a hidden ancestor. Both fields stay
        // hidden in another user's space.
        UserCenterActivity other = space(new Intent().putExtra(INTENT.UID.name(), 3));
        assertFalse(other.findViewById(R.id.user_space_mony_tv).isShown());
        assertFalse(other.findViewById(R.id.user_space_recharge_btn).isShown());

        UserCenterActivity mine = space(new Intent());
        assertTrue(mine.findViewById(R.id.user_space_mony_tv).isShown());
        // A space view built with its player, before it is on screen, shows the money too.
        UserSpaceView built = new UserSpaceView(mine, (UserSpaceInfo) ReflectionHelpers.getField(mine, "userInfo"));
        // The money field is already filled in the view built from the activity's userInfo.
        assertTrue(((TextView) built.findViewById(R.id.user_space_mony_tv)).getText().length() > 0);
        mine.findViewById(R.id.user_space_recharge_btn).performClick();
        Intent offers = shadowOf(mine).getNextStartedActivity();
        // The recharge button opens the buy list with BUY_TYPE set to XDD, and that list's pay
        // URLs use the xdd path.
        assertEquals(UtilEnum.XDD, offers.getSerializableExtra(UtilEnum.BUY_TYPE.name()));
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, offers).setup().get();
        ListView lv = list(buy);
        Backend.runUntil(() -> rows(lv) == 3);
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        String pay = shadowOf(buy).getNextStartedActivity().getStringExtra(INTENT.URL.name());
        assertTrue(pay.startsWith(backend.server.url() + "/pay/xdd_submit_wap/1?sid="));
        assertTrue(new HttpRequest().start(0, pay, null).contains("未付款"));
    }

    /**
     * User 2 sends two messages to user 1, so user 1's space shows an unread badge of 2. Opening
     * the chat with both rows loaded marks them read, and a new space hides the badge.
     */
    @Test
    public void unreadMessagesCountOnMySpaceUntilTheConversationIsRead() throws Exception {
        backend.login("德玛西亚之力");
        call("pm_send", "touid", "1", "message", "在吗");
        call("pm_send", "touid", "1", "message", "开黑");
        backend.login("提莫队长");
        TextView unread = (TextView) space(new Intent()).findViewById(R.id.user_center_items_message_msg_num);
        assertTrue(unread.isShown());
        assertEquals("2", unread.getText().toString());

        UserMessage from = new UserMessage();
        from.uid = 2;
        from.username = "德玛西亚之力";
        ListView chat = list(Robolectric.buildActivity(ChartActivity.class,
                new Intent().putExtra(INTENT.Chart_Message.name(), from.toString())).setup().get());
        // Both messages must load before the next space is built. The badge check relies on the
        // chat having read them.
        Backend.runUntil(() -> rows(chat) == 2);
        assertFalse(space(new Intent()).findViewById(R.id.user_center_items_message_msg_num).isShown());
    }
}
