/*
 * Lists saved accounts from the local database through an AccountLoader registered as loader 0.
 * Long-pressing a row deletes that account by uid. onAccountSelected logs the given user in or out
 * through UserManager. Deleting, selecting and coming back to the activity all restart the loader
 * so the list is re-queried. The menu opens LoginAndRegisterActivity with a TYPE extra of true for
 * login and false for register.
 */
package com.renlerio.szsapk.ui.user;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.AutoScrollHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.adapter.UserAccountAdapter;
import com.renlerio.szsapk.view.OnAccountSelectedListener;
import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.base_bean.UserInfo;
import com.mivezo.lib.baseenum.DBEnum;
import com.mivezo.lib.database.DBManager;
import com.mivezo.lib.utils.L;

public class AccountManagerActivity extends BaseFragmentActivity implements
        AdapterView.OnItemLongClickListener, OnAccountSelectedListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    private ListView lv;
    private UserAccountAdapter accountAdapter;
    private DBManager dm;
    private AutoScrollHelper autoScoller;
    private UserManager userManager;
    private LoaderManager loaderManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_layout);
        initView();
        initData();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.account_list);
        lv.setOnItemLongClickListener(this);
    }

    private void initData() {
        userManager = UserManager.getInstance();
        loaderManager = getSupportLoaderManager();
        // Loader id 0 is reused by every restartLoader call here, so each restart replaces this
        // loader and its cursor.
        loaderManager.initLoader(0, null, this);
        // A separate DBManager from the loader's, used for deletes on the UI thread.
        dm = new DBManager(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_login_id:
                Intent intent = new Intent(this, LoginAndRegisterActivity.class);
                intent.putExtra(INTENT.TYPE.name(), true);
                startActivity(intent);
                break;
            case R.id.menu_register:
                Intent intent2 = new Intent(this, LoginAndRegisterActivity.class);
                intent2.putExtra(INTENT.TYPE.name(), false);
                startActivity(intent2);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both entries are always shown as action-bar actions.
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.menu_login_id, 0, R.string.str_login),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(
                menu.add(0, R.id.menu_register, 0, R.string.str_register),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // The item is expected to be a Cursor at the pressed row; its uid column selects the
        // account row to delete.
        Object ob = accountAdapter.getItem(position);
        if (null != ob && ob instanceof Cursor) {
            Cursor c = (Cursor) ob;
            dm.getDB().delete(
                    DBEnum.TABLE_ACCOUNT.str,
                    "uid=?",
                    new String[]{String.valueOf(c.getInt(c
                            .getColumnIndex("uid")))});
            // The database is closed after the delete, and the restart re-queries so the removed
            // account disappears from the list.
            dm.close();
            loaderManager.restartLoader(0, null, this);
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    protected void onRestart() {
        // Re-queries whenever the activity comes back to the front, e.g. after returning from the
        // login or register screen.
        if (loaderManager != null)
            loaderManager.restartLoader(0, null, this);
        super.onRestart();
    }

    @Override
    public void onAccountSelected(UserInfo userInfo, boolean checked) {
        L.d("onAccountSelected", String.valueOf(checked));
        // checked loads the given user into UserManager; unchecked logs the current user out.
        // Either way the list is reloaded to show the new state.
        if (checked) {
            userManager.pareseUserInfo(userInfo);
        } else {
            userManager.loginOut();
        }
        loaderManager.restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new AccountLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor is ignored. The first cursor creates the adapter and attaches it to the
        // list; later cursors are swapped into the existing adapter.
        if (cursor != null) {
            L.d("onLoadFinished", String.valueOf(cursor.getCount()));
            if (accountAdapter == null) {
                accountAdapter = new UserAccountAdapter(this, cursor, true);
                lv.setAdapter(accountAdapter);
            } else {
                accountAdapter.swapCursor(cursor);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the loader's cursor from the adapter when the loader is reset, so the adapter
        // no longer reads it.
        accountAdapter.swapCursor(null);
    }
}
