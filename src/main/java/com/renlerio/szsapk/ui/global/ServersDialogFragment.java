/*
 * Dialog that lists servers stored as a JSON string in SharedDataUtils, each entry a map with
 * "server" and "name" keys. onCreate sizes the dialog to 80% of the screen and parses the list.
 * onActivityCreated builds a SimpleAdapter and shows it as the single ListView page of a
 * ViewPager, or dismisses the dialog right away when there are no servers. Picking a row forwards
 * it to the ServerOnItemClick set through setOnSelectListener and closes the dialog; the close
 * button closes it without a choice.
 */
package com.renlerio.szsapk.ui.global;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlerio.szsapk.R;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.SharedDataUtils;

import java.util.ArrayList;
import java.util.List;

public class ServersDialogFragment extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Receives the tapped ListView and the row position, and the position matches the order of the
     * stored server list.
     */
    public interface ServerOnItemClick {
        void selectedServer(AdapterView<?> parent, View view, int position, long id);
    }

    private int dialogWidth, dialogHeight;
    private ServerOnItemClick serverSelecteListener;
    private List<ArrayMap<String, String>> serverList;
    private SimpleAdapter serverAdapter;
    private ViewPager vp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before super.onCreate so that it applies when the dialog is built. A
        // theme of 0 picks the default theme for the style.
        setStyle(DialogFragment.STYLE_NORMAL, 0);
        DeviceInfo ddi = DeviceInfo.getInstance();
        ddi.getWH();
        // getWH is called before screenW and screenH are read. For example, a 1080x1920 screen
        // gives an 864x1536 dialog.
        dialogWidth = (int) (ddi.screenW * 0.8f);
        dialogHeight = (int) (ddi.screenH * 0.8f);
        String serversStr = SharedDataUtils.getInstance().getAllServers();
        if (!TextUtils.isEmpty(serversStr)) {
            Gson gson = new Gson();
            // The TypeToken carries the full generic type so that Gson builds ArrayMaps inside an
            // ArrayList. An empty stored string leaves serverList null.
            serverList = gson.fromJson(serversStr, new TypeToken<ArrayList<ArrayMap<String, String>>>() {
            }.getType());
        }
        super.onCreate(savedInstanceState);
    }

    private void loadServerData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_servers_fragment, container, false);
    }

    @Override
    public void onResume() {
        Dialog d = getDialog();
        if (d != null)
            d.getWindow().setLayout(dialogWidth, dialogHeight);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        vp = (ViewPager) view.findViewById(R.id.all_servers_vp);
        view.findViewById(R.id.server_dialog_close_btn).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("请选择服务器");
        if (serverList != null && !serverList.isEmpty()) {
            // Maps "server" to item_server_num and "name" to item_server_name in each row.
            serverAdapter = new SimpleAdapter(getActivity(), serverList, R.layout.item_servers,
                    new String[]{"server", "name"}, new int[]{R.id.item_server_num, R.id.item_server_name});
            vp.setAdapter(new SeversPageAdapyter());
        } else {
            // dismissAllowingStateLoss does not throw if the host's state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    public void setOnSelectListener(ServerOnItemClick listener) {
        serverSelecteListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        if (serverSelecteListener != null) {
            serverSelecteListener.selectedServer(parent, v, index, id);
        }
        // The dialog closes whether or not a listener was set.
        dismissAllowingStateLoss();
    }

    /**
     * Always exactly one page; the pager wraps that single list.
     */
    public class SeversPageAdapyter extends PagerAdapter {
        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View v, Object mView) {
            // Each page object is the view itself, so an identity check is enough.
            return v == mView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object v) {
            container.removeView((View) v);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ListView is made for each instantiation, all sharing serverAdapter, with this
            // fragment handling row taps.
            ListView current = new ListView(getActivity());
            current.setDivider(getResources().getDrawable(R.drawable.line_blue));
            current.setAdapter(serverAdapter);
            container.addView(current);
            current.setOnItemClickListener(ServersDialogFragment.this);
            return current;
        }
    }
}
