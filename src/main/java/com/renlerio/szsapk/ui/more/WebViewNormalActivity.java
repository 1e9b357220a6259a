/*
 * Shows a web page inside a WebFragment and picks its URL from the extras of the launching Intent.
 * onCreate keeps the Intent, sets an optional title and calls initView. initView reads the TYPE
 * extra into the type field. It then puts a URL into the fragment's arguments under the key "url":
 * either one built by toQueryPlay from the server and game extras, or the URL extra as given.
 * After that it places the fragment in the content container under the tag "webview_frag". The
 * same type field later decides in onCreateOptionsMenu whether share and screenshot actions
 * appear.
 */
package com.renlerio.szsapk.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.HttpUtils;
import com.google.gson.Gson;
import com.renlerio.szsapk.bean.ShareContent;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.SocialDialogFrag;
import com.renlerio.szsapk.ui.global.WebFragment;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebViewNormalActivity extends BaseFragmentActivity {

    /**
     * Launch mode read from the TYPE extra in initView; onCreateOptionsMenu reads it again to
     * decide which menu items to add.
     */
    INTENT type;
    private ActionBar ab;
    private FragmentManager fm;
    private Fragment wvFragment;
    private Intent intent;
    private String url;
    private String serverNum;
    private String serverName;
    private String gameId;
    private String title;
    private Fragment shareFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent is stored before base setup so initView can read its extras later.
        intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(-1);
        ab = getSupportActionBar();
        // The title extra replaces the action bar title only when it is non-empty; otherwise the
        // default title stays.
        title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            ab.setTitle(title);
        }
        initView();
    }

    public void initView() {
        fm = getSupportFragmentManager();
        // A fragment left under this tag is looked up, but a new WebFragment is always created and
        // takes the container's place through replace.
        wvFragment = fm.findFragmentByTag("webview_frag");
        if (wvFragment != null) {
            fm.beginTransaction().remove(wvFragment);
        }
        wvFragment = new WebFragment();
        // Each branch below puts the target URL into the fragment's arguments under "url"; a
        // branch that sets nothing leaves the fragment with no arguments.
        type = (INTENT) intent.getSerializableExtra(INTENT.TYPE.name());
        url = intent.getStringExtra(INTENT.URL.name());
        switch (type) {
            // For SELECT_PLAY the URL extra is ignored, and the address is built from the server
            // and game extras instead.
            case SELECT_PLAY:
                serverNum = intent.getStringExtra(INTENT.SERVER_NUM.name());
                serverName = intent
                        .getStringExtra(INTENT.SERVER_NAME.name());
                gameId = intent.getStringExtra(INTENT.GAME_ID.name());
                toQueryPlay();
                break;
            case Photo_Luck_Cert:
                url = intent.getStringExtra(INTENT.URL.name());
                Bundle bd = new Bundle();
                // The Data extra is shown as a toast, and the URL is passed on even when empty,
                // unlike the two branches below.
                showToast(intent.getStringExtra(INTENT.Data.name()));
                bd.putString("url", url);
                wvFragment.setArguments(bd);
                break;
            case Web_Normal:
            	if (!TextUtils.isEmpty(url)) {
                    bd = new Bundle();
                    bd.putString("url", url);
                    wvFragment.setArguments(bd);
                }
            	break;
            // Handled exactly like Web_Normal in this class; neither type gets share or screenshot
            // items.
            case Web_No_Share:
                if (!TextUtils.isEmpty(url)) {
                    bd = new Bundle();
                    bd.putString("url", url);
                    wvFragment.setArguments(bd);
                }
                break;
            default:
                break;
        }
        // replace removes whatever the container holds. commitAllowingStateLoss still commits
        // after state has been saved, but the change can then be lost on restore.
        fm.beginTransaction()
                .replace(R.id.base_layout_center_content_rl, wvFragment,
                        "webview_frag").commitAllowingStateLoss();
    }

    /**
     * Builds the query only when serverNum and gameId are both non-empty, otherwise the fragment
     * gets no arguments. The values are URL-encoded in place, so the fields hold encoded text
     * afterwards, e.g. "a b" becomes "a+b". gameId fills both playerName and target, and the
     * current time in milliseconds is appended as timestamp.
     */
    private void toQueryPlay() {
        if (!TextUtils.isEmpty(serverNum) && !TextUtils.isEmpty(gameId)) {
            try {
                serverNum = URLEncoder.encode(serverNum, "UTF-8");
                serverName = URLEncoder.encode(serverName == null ? "" : serverName, "UTF-8");
                gameId = URLEncoder.encode(gameId, "UTF-8");
                url = HttpUtils.host("http://lolbox.duowan.com/phone/playerDetail.php")
                        + "?playerName="
                        + gameId + "&serverName=" + serverName + "&sn="
                        + serverNum + "&target=" + gameId + "&timestamp="
                        + System.currentTimeMillis() + "&from=search&sk=123456";
                if (!TextUtils.isEmpty(url)) {
                    Bundle bd = new Bundle();
                    bd.putString("url", url);
                    wvFragment.setArguments(bd);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are added each time the menu is created, only for SELECT_PLAY and
        // Photo_Luck_Cert, and always shown as action buttons.
        if (type == INTENT.SELECT_PLAY || type == INTENT.Photo_Luck_Cert) {
            MenuItemCompat.setShowAsAction(
                    menu.add(0, R.id.menu_share, 0, R.string.str_share),
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItemCompat
                    .setShowAsAction(menu.add(0, R.id.menu_screen_shot, 0,
                            R.string.str_screen_shot),
                            MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home is passed to the web fragment's own handler instead of being handled here.
            case android.R.id.home:
                wvFragment.onOptionsItemSelected(item);
                break;
            case R.id.menu_share:
                // An existing share dialog is removed before a new SocialDialogFrag is shown under
                // the same tag.
                shareFrag = fm.findFragmentByTag("share_frag");
                if (shareFrag != null) {
                    fm.beginTransaction().remove(shareFrag)
                            .commitAllowingStateLoss();
                }
                shareFrag = new SocialDialogFrag();
                Bundle bd = new Bundle();
                ShareContent content = new ShareContent();
                content.content = intent.getStringExtra(INTENT.Data.name());
                bd.putString(BundleEnum.Share_Content.name(), new Gson().toJson(content));
                shareFrag.setArguments(bd);
                ((DialogFragment) shareFrag).show(fm, "share_frag");
                break;
            case R.id.menu_screen_shot:
                // The capture covers the window's whole decor view, action bar included.
                Utils utils = new Utils();
                utils.screenShot(getWindow().getDecorView());
                break;
            default:
                break;
        }
        // true is returned for every item, unknown ones too, so the event always counts as
        // consumed here.
        return true;
    }

}
