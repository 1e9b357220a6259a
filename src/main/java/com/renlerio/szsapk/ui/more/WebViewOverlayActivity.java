/*
 * Shows a web page in a WebFragment over a transparent action bar and builds the URL from the
 * launching Intent's extras. initView reads the TYPE extra into the type field. For SELECT_PLAY,
 * toQueryPlay encodes the server and game extras into a query URL. For Photo_Luck_Cert the URL
 * extra is used and the action bar background is cleared. Either URL goes into the fragment's
 * arguments under "url" before the fragment is placed in the content container as "webview_frag".
 * Share and screenshot actions are always offered and handled in onOptionsItemSelected.
 */
package com.renlerio.szsapk.ui.more;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.SocialDialogFrag;
import com.renlerio.szsapk.ui.global.WebFragment;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 透明的webview页面
 */
public class WebViewOverlayActivity extends BaseFragmentActivity {

    /**
     * Launch mode read from the TYPE extra in initView; it decides how the URL is obtained.
     */
    INTENT type;
    private ActionBar ab;
    private FragmentManager fm;
    private Fragment wvFragment;
    private Fragment shareFrag;
    private Intent intent;
    private String url;
    private String serverNum;
    private String serverName;
    private String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Intent is stored before base setup so initView can read its extras.
        intent = getIntent();
        super.onCreate(savedInstanceState);
        setContentView(-1);
        ab = getSupportActionBar();
        initView();
    }

    public void initView() {
        fm = getSupportFragmentManager();
        // A fragment left under this tag is looked up, but a fresh WebFragment is always created
        // and replaces the container's contents below.
        wvFragment = fm.findFragmentByTag("webview_frag");
        if (wvFragment != null) {
            fm.beginTransaction().remove(wvFragment);
        }
        wvFragment = new WebFragment();
        type = (INTENT) intent.getSerializableExtra(INTENT.TYPE.name());
        url = intent.getStringExtra(INTENT.URL.name());
        // Only SELECT_PLAY and Photo_Luck_Cert set arguments; any other type loads the fragment
        // with none.
        switch (type) {
            case SELECT_PLAY:
                serverNum = intent.getStringExtra(INTENT.SERVER_NUM.name());
                serverName = intent
                        .getStringExtra(INTENT.SERVER_NAME.name());
                gameId = intent.getStringExtra(INTENT.GAME_ID.name());
                toQueryPlay();
                break;
            case Photo_Luck_Cert:
                // A fully transparent colour (alpha 00) lets the page show through the action bar.
                // The menu is invalidated so it is prepared again.
                ab.setBackgroundDrawable(new ColorDrawable(Color
                        .parseColor("#00000000")));
                supportInvalidateOptionsMenu();
                url = intent.getStringExtra(INTENT.URL.name());
                // The Data extra is shown as a toast; the URL is passed on even when empty.
                showToast(intent.getStringExtra(INTENT.Data.name()));
                Bundle bd = new Bundle();
                bd.putString("url", url);
                wvFragment.setArguments(bd);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, at
        // the cost of losing it on restore.
        fm.beginTransaction()
                .replace(R.id.base_layout_center_content_rl, wvFragment,
                        "webview_frag").commitAllowingStateLoss();
    }

    /**
     * Runs only when serverNum and gameId are both non-empty. The fields are URL-encoded in place,
     * e.g. "a b" becomes "a+b". gameId fills both playerName and target, and the current
     * milliseconds are added as timestamp.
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
        // Unlike the normal page, both items are added for every type each time the menu is
        // created.
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.menu_share, 0, R.string.str_share),
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat
                .setShowAsAction(menu.add(0, R.id.menu_screen_shot, 0,
                        R.string.str_screen_shot),
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is passed to the web fragment's own handler.
                wvFragment.onOptionsItemSelected(item);
                break;
            case R.id.menu_share:
                // A share dialog already registered under the tag is shown again; a new
                // SocialDialogFrag is created only when none is found.
                shareFrag = fm.findFragmentByTag("share_frag");
                if (shareFrag == null) {
                    shareFrag = new SocialDialogFrag();
                }
                ((DialogFragment) shareFrag).show(fm, "share_frag");
                break;
            case R.id.menu_screen_shot:
                Utils utils = new Utils();
                // The capture covers the window's whole decor view.
                utils.screenShot(getWindow().getDecorView());
                break;
            default:
                break;
        }
        // Every item, known or not, is reported as consumed.
        return true;
    }

}
