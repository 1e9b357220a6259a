/*
 * Drives the login, registration, password-recovery, user-space, profile-edit, post-list and
 * saved-account screens under Robolectric against the server behind the Backend rule, checking
 * toasts, views and the UserManager and AppConfig singletons. Each test builds activities with
 * buildActivity(...).setup() and fires menu items, clicks or result callbacks. Because the screens
 * answer through network requests, it then waits with Backend.runUntil on a condition or with
 * Backend.settle. Session state lives in the singletons rather than in any one activity, so the
 * order of backend.login calls within a test decides which user the later screens see.
 */
package com.renlerio.szsapk.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivezo.lib.utils.ImageCrop;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.async.LoadServersAsync;
import com.renlerio.szsapk.bean.GameAccount;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.TestAccess;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * One rule instance per test. Tests call its login before building screens that need a
     * signed-in user, and reach the server through its server field.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * The cast to TextView also accepts EditText fields. An id missing from the layout makes
     * findViewById return null, and the setText call then throws NullPointerException.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Three passes on one activity: both fields empty, then a wrong password, then the right
     * password sent through a recording queue.
     */
    @Test
    public void loginSucceedsAndAWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // With both fields empty, the refusal shows only as an animation set on the account field,
        // which is what the next assertion reads.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_login_id));
        assertNotNull(login.findViewById(R.id.login_account_et).getAnimation());

        type(login, R.id.login_account_et, "提莫队长");
        type(login, R.id.login_password_et, "654321");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_login_id));
        // A refused login must leave the session id null, so no screen built later would treat the
        // user as signed in.
        Backend.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getSid());

        // The password goes in the request's body, not its address.
        java.util.List<Request<?>> sent = new java.util.ArrayList<>();
        // This anonymous RequestQueue subclass records every request handed to add before passing
        // it on to Volley. That lets the test read the URL and body of the login request
        // afterwards. NoCache keeps any earlier response from being served.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack())) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                sent.add(request);
                return super.add(request);
            }
        };
        // A Volley queue processes nothing until start has created its dispatcher threads, so it
        // is started before the activity can add to it.
        queue.start();
        // Overwriting the activity's requestQueue field routes only requests made from here on
        // through the recording queue.
        login.requestQueue = queue;
        type(login, R.id.login_password_et, "123456");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.menu_login_id));
        // A successful login finishes the activity, and that is the signal to stop waiting.
        Backend.runUntil(login::isFinishing);
        // Reading sent.get(0) assumes the login request is the first one the activity adds to this
        // queue.
        assertFalse(sent.get(0).getUrl().contains("123456"));
        // getBody returns the form-encoded parameters. Searching the decoded text for
        // password=123456 checks the field name and its value together.
        assertTrue(new String(sent.get(0).getBody(), "UTF-8").contains("password=123456"));
        // The queue is stopped only after the wait, so its dispatcher threads do not outlive the
        // test.
        queue.stop();
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(UserManager.getInstance().getSid());
        // The fixture account logs in with uid 1 and the game room asserted on the next line.
        assertEquals(1, UserManager.getInstance().uid);
        assertEquals("艾欧尼亚", UserManager.getInstance().gameRoom);
    }

    /**
     * The server list is loaded and awaited in SharedDataUtils before the page opens, because the
     * register form's picker reads from it. TYPE=false opens the activity on its register form.
     * settle lets the activity's startup work run.
     */
    private LoginAndRegisterActivity registerPage() throws InterruptedException {
        new LoadServersAsync().execute();
        Backend.runUntil(() -> com.mivezo.lib.utils.SharedDataUtils.getInstance().getAllServers() != null);
        LoginAndRegisterActivity page = Robolectric.buildActivity(LoginAndRegisterActivity.class,
                new Intent().putExtra(INTENT.TYPE.name(), false)).setup().get();
        Backend.settle();
        return page;
    }

    /**
     * Fills the register form with a fixed password, nickname and mail, then picks a server. The
     * picker is opened twice on purpose.
     */
    private void fillRegistration(LoginAndRegisterActivity page, String name) throws InterruptedException {
        type(page, R.id.register_account_et, name);
        type(page, R.id.register_password_et, "pass1");
        type(page, R.id.register_userid_et, "新手上路");
        type(page, R.id.register_mail_et, "new@mail.example");
        page.findViewById(R.id.register_chooseserver_tv).performClick();
        Backend.settle();
        // A second tap while the picker shows keeps the one picker.
        page.findViewById(R.id.register_chooseserver_tv).performClick();
        Backend.settle();
        // The dialog is found by its fragment tag. Its view exists only because settle ran after
        // the taps.
        ServersDialogFragment picker = (ServersDialogFragment) page.getSupportFragmentManager().findFragmentByTag("servers_dialog");
        // The ViewPager's first child is the first page's ListView of servers.
        ListView servers = (ListView) ((ViewPager) picker.getView().findViewById(R.id.all_servers_vp)).getChildAt(0);
        // Position 1 is the second server row. The game room asserted after a successful
        // registration comes from this choice.
        servers.performItemClick(servers.getChildAt(1), 1, 1);
    }

    /**
     * Four steps in order: a taken name is refused; a QQ login with no bound account is refused; a
     * new name bound to QQ registers; after logout, QQ login signs in as that new account.
     */
    @Test
    public void registerSucceedsATakenNameIsRefusedAndQqLoginNeedsABoundAccount() throws Exception {
        LoginAndRegisterActivity taken = registerPage();
        fillRegistration(taken, "提莫队长");
        // The name belongs to the fixture user, so the server answers with the taken-name toast
        // and the page stays open.
        taken.onOptionsItemSelected(new RoboMenuItem(R.id.menu_register));
        Backend.runUntil(() -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(taken.isFinishing());

        LoginAndRegisterActivity qq = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        // loginOnClick is called directly with the button view, so the activity chooses its branch
        // from that view.
        qq.loginOnClick(qq.findViewById(R.id.login_qqlogin_btn));
        Backend.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("这个QQ还没有绑定"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("这个QQ还没有绑定"));
        assertFalse(qq.isFinishing());

        LoginAndRegisterActivity fresh = registerPage();
        fillRegistration(fresh, "新来的撸友");
        // Tapping the bind button before registering ties the QQ identity to the new account. The
        // final QQ login relies on that binding.
        fresh.findViewById(R.id.register_bundingqq_bu).performClick();
        Backend.settle();
        fresh.onOptionsItemSelected(new RoboMenuItem(R.id.menu_register));
        Backend.runUntil(fresh::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("祖安", UserManager.getInstance().gameRoom);

        // loginOut clears the session, so the next QQ login can only reach the account through the
        // binding.
        UserManager.getInstance().loginOut();
        LoginAndRegisterActivity again = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        again.loginOnClick(again.findViewById(R.id.login_qqlogin_btn));
        Backend.runUntil(again::isFinishing);
        assertEquals("新来的撸友", UserManager.getInstance().userName);
    }

    /**
     * An empty submit animates the username field. A wrong email fills the result view with the
     * mismatch text, and a fresh activity with the right email shows where the new password went.
     * Each result view starts empty, so waiting for non-empty text marks the answer.
     */
    @Test
    public void findPasswordChecksTheEmail() throws Exception {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        find.findViewById(R.id.find_pw_submit_btn).performClick();
        assertNotNull(find.findViewById(R.id.find_pw_username_et).getAnimation());
        type(find, R.id.find_pw_username_et, "提莫队长");
        type(find, R.id.find_pw_email_et, "wrong@mail.example");
        find.findViewById(R.id.find_pw_submit_btn).performClick();
        TextView result = (TextView) find.findViewById(R.id.find_pw_result_tv);
        Backend.runUntil(() -> result.getText().length() > 0);
        assertEquals("用户名和邮箱不匹配", result.getText().toString());
        FindPasswordActivity right = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(right, R.id.find_pw_username_et, "提莫队长");
        type(right, R.id.find_pw_email_et, "user1@mail.example");
        right.findViewById(R.id.find_pw_submit_btn).performClick();
        TextView sent = (TextView) right.findViewById(R.id.find_pw_result_tv);
        Backend.runUntil(() -> sent.getText().length() > 0);
        assertEquals("新密码已发送到 user1@mail.example", sent.getText().toString());
    }

    /**
     * Logged out, the user center shows the login root. Logged in, it shows the user's own counts
     * and level. With UID 3 in the intent, it shows another user's space: a send-message item and
     * no logout button.
     */
    @Test
    public void mySpaceLoggedOutAndInAndAnotherUsersSpace() throws Exception {
        UserCenterActivity out = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertNotNull(out.findViewById(R.id.user_space_login_root_rl));

        backend.login("提莫队长");
        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TextView name = (TextView) mine.findViewById(R.id.user_space_user_name);
        // The name view filling is the sign that the space answer arrived. The title, post count
        // and level are read only after that.
        Backend.runUntil(() -> name.getText().length() > 0);
        assertEquals("提莫队长", mine.getSupportActionBar().getTitle());
        assertEquals("发帖 10", ((TextView) mine.findViewById(R.id.user_space_note_num)).getText().toString().trim());
        assertEquals("2级", ((TextView) mine.findViewById(R.id.user_space_nextLevel_tv)).getText().toString());

        UserCenterActivity other = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent().putExtra(INTENT.UID.name(), 3)).setup().get();
        Backend.runUntil(() -> "暗夜猎手".equals(String.valueOf(other.getSupportActionBar().getTitle())));
        assertNotNull(other.findViewById(R.id.user_space_items_send_msg));
        // A null result means the logout button is absent from the layout of someone else's space.
        assertNull(other.findViewById(R.id.user_center_login_out_btn));
    }

    /**
     * First switches the current game account through the spinner, then replaces the avatar
     * through the pick-then-crop flow.
     */
    @Test
    public void editingTheAvatarAndTheGameAccount() throws Exception {
        backend.login("提莫队长");
        // The USERINFO extra is a JSON string that carries only the username.
        Intent intent = new Intent().putExtra(UserManager.USER.USERINFO.name(), "{\"username\":\"提莫队长\"}");
        UserEditInfoActivity edit = Robolectric.buildActivity(UserEditInfoActivity.class, intent).setup().get();
        Spinner accounts = (Spinner) edit.findViewById(R.id.edit_info_game_account_sp);
        // The fixture user has two game accounts. Selecting position 1 makes that one current,
        // shown by its iscurrent string becoming "1".
        Backend.runUntil(() -> accounts.getCount() == 2);
        accounts.setSelection(1);
        Backend.runUntil(() -> "已切换游戏帐号".equals(ShadowToast.getTextOfLatestToast()));
        Backend.runUntil(() -> "1".equals(((GameAccount) accounts.getItemAtPosition(1)).iscurrent));
        assertEquals("1", ((GameAccount) accounts.getItemAtPosition(1)).iscurrent);

        // The avatar click opens an AlertDialog list. Item 0 starts an ACTION_GET_CONTENT picker
        // for a result.
        edit.findViewById(R.id.edit_info_icon_iv).performClick();
        ListView sources = ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
        sources.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivityForResult().intent.getAction());
        // Returning a file Uri as the pick result makes the activity start a crop activity. That
        // activity's EXTRA_OUTPUT names the file the cropped image is expected in.
        edit.onActivityResult(ImageCrop.PICK_FROM_FILE, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///picked.png")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The decoded bytes are written to that output path, so the CROP result finds an image
        // file there.
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            out.write(java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        }
        // The CROP result carries an empty Intent, so the activity has to take the image from the
        // output path it chose.
        edit.onActivityResult(ImageCrop.CROP, Activity.RESULT_OK, new Intent());
        // showedToast searches every toast shown so far, not only the latest one.
        Backend.runUntil(() -> ShadowToast.showedToast("头像已更新"));
        assertTrue(ShadowToast.showedToast("头像已更新"));
    }

    /**
     * Opens the reported-posts list for uid "2", then marks a picture as a favourite over HTTP and
     * checks that the photos screen lists it.
     */
    @Test
    public void aUsersPostListsAndPhotoFavourites() throws Exception {
        backend.login("提莫队长");
        Bundle bd = new Bundle();
        bd.putString(INTENT.UID.name(), "2");
        bd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Note_Reported);
        NoteListActivity list = Robolectric.buildActivity(NoteListActivity.class, new Intent().putExtra("bundle", bd)).setup().get();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.base_ptr_lv)).getRefreshableView();
        // The adapter count includes header and footer rows. The first data row sits at
        // getHeaderViewsCount.
        Backend.runUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
        assertEquals("德玛西亚之力", ((Note) lv.getItemAtPosition(lv.getHeaderViewsCount())).userName);

        // Posts the favourite straight to the server with the current sid, a picture URL on the
        // test server and fid 1. The photos screen then has exactly one entry, whose noteId
        // matches that fid.
        new com.mivezo.lib.request.HttpRequest().start(0, com.renlerio.szsapk.Utils.HttpUtils.initSDKURL("attachment_fav?",
                new java.util.HashMap<String, String>() {{
                    put("sid", UserManager.getInstance().getSid());
                    put("pic", backend.server.url() + "/images/note/1/300x300.png");
                    put("fid", "1");
                }}), null);
        UserPhotosActivity photos = Robolectric.buildActivity(UserPhotosActivity.class).setup().get();
        com.mivezo.lib.view.staggeredgridview.xlist.XListView waterfall =
                (com.mivezo.lib.view.staggeredgridview.xlist.XListView) photos.findViewById(R.id.base_waterfall_list);
        Backend.runUntil(() -> waterfall.getAdapter() != null && waterfall.getAdapter().getCount() == 1);
        assertEquals("1", ((Note) waterfall.getItemAtPosition(0)).noteId);
    }

    /**
     * Two saved accounts, one of them VIP. Switching to the other drops the VIP flag, a long press
     * deletes a saved row, and logging out leaves the flag cleared and one child in the bottom ad
     * container.
     */
    @Test
    public void savedAccountsSwitchAndDeleteAndLogoutShowsTheAdsAgain() throws Exception {
        backend.login("德玛西亚之力");
        // VIP is granted on the server before the second login, so that login's answer sets
        // AppConfig.isVip.
        TestAccess.grantVip(backend.server, "提莫队长");
        backend.login("提莫队长");
        assertTrue(com.mivezo.lib.manager.AppConfig.getInstance().isVip);
        AccountManagerActivity accounts = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
        ListView rows = (ListView) accounts.findViewById(R.id.account_list);
        Backend.runUntil(() -> rows.getAdapter() != null && rows.getCount() == 2);
        assertEquals(2, rows.getCount());

        // The row is matched by its name text among the visible children. If no child matches,
        // other stays null and the setChecked call throws NullPointerException.
        View other = null;
        for (int i = 0; i < rows.getChildCount(); i++)
            if ("德玛西亚之力".equals(((TextView) rows.getChildAt(i).findViewById(R.id.user_account_name_tv)).getText().toString()))
                other = rows.getChildAt(i);
        ((android.widget.Switch) other.findViewById(R.id.user_account_switch)).setChecked(true);
        // Checking the switch makes the other account current. Its non-VIP status then clears
        // AppConfig.isVip.
        Backend.settle();
        assertEquals("德玛西亚之力", UserManager.getInstance().userName);
        assertFalse(com.mivezo.lib.manager.AppConfig.getInstance().isVip);

        // The long-click listener is invoked directly on row 0, which removes that saved account
        // and leaves one row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        Backend.runUntil(() -> rows.getCount() == 1);
        assertEquals(1, rows.getCount());

        backend.login("提莫队长");
        UserCenterActivity mine = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        Backend.settle();
        // Passing the logout button to userCenterClick signs out. The session id and the VIP flag
        // are both cleared.
        mine.userCenterClick(mine.findViewById(R.id.user_center_login_out_btn));
        assertNull(UserManager.getInstance().getSid());
        assertFalse(com.mivezo.lib.manager.AppConfig.getInstance().isVip);
        UserCenterActivity after = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // A user center built after logout has one child in its bottom ad container.
        assertEquals(1, ((ViewGroup) after.findViewById(R.id.base_layout_bottom_ad_rl)).getChildCount());
    }
}
