/*
 * Drives MainActivity's query screen through Robolectric against the server held by the Backend
 * rule. The first test checks three things. The query buttons refuse a missing game id or server
 * by animating the empty field. A full query opens WebViewNormalActivity with a certificate URL
 * and result text. After a refresh, the new query heads the history list and the head count goes
 * up. The second test loads the server list first, opens the picker from the server field and
 * checks that choosing an entry fills the field. Both tests begin with start(), which waits for
 * the first load.
 */
package com.renlerio.szsapk.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivezo.lib.utils.SharedDataUtils;
import com.renlerio.szsapk.Backend;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.async.LoadServersAsync;
import com.renlerio.szsapk.bean.SZSInfo;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;
import com.renlerio.szsapk.ui.more.WebViewNormalActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SZSMainFragmentTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Builds and sets up MainActivity, then waits until the head count TextView has text; the
     * tests treat that as the sign that the first load arrived, since list counts read earlier
     * could still be zero.
     */
    private MainActivity start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = (TextView) main.findViewById(R.id.szs_main_head_count_tv);
        Backend.runUntil(() -> count.getText().length() > 0);
        return main;
    }

    @Test
    public void aQueryNeedsAGameIdAndAServerThenOpensItsResultAndShowsInTheList() throws Exception {
        MainActivity main = start();
        TextView server = (TextView) main.findViewById(R.id.szs_main_server_tv);
        EditText gameId = (EditText) main.findViewById(R.id.szs_main_gameid_et);
        ListView list = (ListView) main.findViewById(R.id.szs_main_no_scroll_view);
        // earlier is the number of queries listed before this test; both the certificate id and
        // the new count derive from it, e.g. 5 listed entries give cert.php?id=6 and a count of 6.
        int earlier = list.getCount();
        assertTrue(earlier > 0);

        // The first click has a server but no game id, so the game id field must be animated; the
        // second has a game id but an empty server, so the server field is animated instead.
        server.setText("祖安");
        main.findViewById(R.id.szs_main_only_one_btn).performClick();
        assertNotNull(gameId.getAnimation());
        gameId.setText("提莫");
        server.setText("");
        main.findViewById(R.id.szs_main_only_one_btn).performClick();
        assertNotNull(server.getAnimation());

        server.setText("祖安");
        main.findViewById(R.id.szs_main_one_day_btn).performClick();
        // The query finishes asynchronously, so the test waits for a started activity before
        // taking it.
        Backend.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewNormalActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(INTENT.Photo_Luck_Cert, result.getSerializableExtra(INTENT.TYPE.name()));
        // The next query that reached the server: the refused ones sent nothing.
        assertEquals(backend.server.url() + "/luyun/cert.php?id=" + (earlier + 1), result.getStringExtra(INTENT.URL.name()));
        assertTrue(result.getStringExtra(INTENT.Data.name()).startsWith("提莫今天的撸运是"));

        // After the refresh the newest query sits at position 0, and the count text embeds the new
        // total between tabs.
        main.findViewById(R.id.szs_main_refresh_iv).performClick();
        Backend.runUntil(() -> list.getCount() == earlier + 1);
        assertEquals("提莫", ((SZSInfo) list.getItemAtPosition(0)).nick);
        assertEquals("目前有\t" + (earlier + 1) + "\t位撸友做过撸运查询",
                ((TextView) main.findViewById(R.id.szs_main_head_count_tv)).getText().toString());
    }

    @Test
    public void serverPickerListsTheLoadedServersAndFillsTheField() throws Exception {
        // The server list is loaded into SharedDataUtils before the activity exists, so the picker
        // has entries to show when it opens.
        new LoadServersAsync().execute();
        Backend.runUntil(() -> SharedDataUtils.getInstance().getAllServers() != null);
        MainActivity main = start();
        TextView server = (TextView) main.findViewById(R.id.szs_main_server_tv);
        server.performClick();
        // The picker is added as a fragment tagged "server" after the click, so the test waits for
        // the tag to resolve.
        Backend.runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("server") != null);
        ServersDialogFragment picker = (ServersDialogFragment) main.getSupportFragmentManager().findFragmentByTag("server");
        assertEquals("请选择服务器", ((TextView) picker.getDialog().findViewById(android.R.id.title)).getText().toString());
        assertTrue(picker.getDialog().findViewById(android.R.id.title).isShown());
        ViewPager pages = (ViewPager) picker.getView().findViewById(R.id.all_servers_vp);
        // The first page of the picker's ViewPager is the ListView of servers, which holds 8
        // entries.
        ListView servers = (ListView) pages.getChildAt(0);
        assertEquals(8, servers.getCount());

        // Position 2 and id 2 pick the third entry, and its name must land in the server field.
        servers.performItemClick(servers.getChildAt(2), 2, 2);
        assertEquals("诺克萨斯", server.getText().toString());
    }
}
