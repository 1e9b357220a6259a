/*
 * Drives a tabbed pager of note pages and two spinners that filter them. Page selection decides
 * which filters show. Page 1 shows both ranking spinners. Page 3 reuses the second spinner for
 * gender and shows a game-room label. Other pages hide the filter row. A spinner change finds the
 * fragment on the current page and sends it either a ranking key built from rankingTypeMap or a
 * query string of room and gender. Tapping the room label opens a ServersDialogFragment, and its
 * choice returns through selectedServer, which sets the label, closes the dialog and rebuilds that
 * query.
 */
package com.renlerio.szsapk.ui.main;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.ui.global.ServersDialogFragment;
import com.renlerio.szsapk.ui.note.NoteMainVPAdapter;
import com.renlerio.szsapk.ui.note.RankingNoteFragment;
import com.renlerio.szsapk.ui.note.RealityShowFragment;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.view.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NoteMainFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener, ServersDialogFragment.ServerOnItemClick {

    private PagerSlidingTabStrip pagerSlidingTS;
    private ViewPager noteVP;
    private Spinner shuangSpin, rankingTypeSpin;
    private LinearLayout rankingLL;
    private TextView realityGameRoomTV;
    /**
     * Each label here and in rankingDate is also a key in rankingTypeMap, so a changed label needs
     * its map entry changed too.
     */
    private String[] rankingType = {"爽榜", "坑榜"};
    private String[] rankingDate = {"日榜", "周榜", "月榜", "超级"};
    /**
     * The first entry means no gender filter, and toUpdateRealityShow leaves gender out of the
     * query for it.
     */
    private String[] realityShowTypeGender = {"不限性别", "男", "女"};
    private NoteMainVPAdapter noteMainAdapter;
    private ArrayAdapter<String> rankingTypeAdapter, rankingDataAdapter, realityShowGenderAdapter;
    private SimpleArrayMap<String, String> rankingTypeMap;
    private FragmentManager fm;
    /**
     * Holds the dialog last found or created by onClick; refreshRealityShow looks it up again by
     * tag before closing it.
     */
    private Fragment serversDialog;

    public NoteMainFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Uses the activity's fragment manager, and both the pager adapter and the servers dialog
        // share it.
        fm = getActivity().getSupportFragmentManager();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_note_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        pagerSlidingTS = (PagerSlidingTabStrip) view.findViewById(R.id.note_main_psts);
        noteVP = (ViewPager) view.findViewById(R.id.note_main_vp);
        shuangSpin = (Spinner) view.findViewById(R.id.note_main_keng_shuang_spinner);
        rankingTypeSpin = (Spinner) view.findViewById(R.id.note_main_ranking_type_spinner);
        rankingLL = (LinearLayout) view.findViewById(R.id.note_main_ranking_ll);
        realityGameRoomTV = (TextView) view.findViewById(R.id.note_main_reality_game_room_tv);

        view.findViewById(R.id.note_main_reality_game_room_tv).setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        noteMainAdapter = new NoteMainVPAdapter(fm, noteVP);
        noteVP.setAdapter(noteMainAdapter);
        pagerSlidingTS.setViewPager(noteVP);
        // Page changes reach onPageSelected through the listener registered on the tab strip.
        pagerSlidingTS.setOnPageChangeListener(this);

        initRankingSpin();
        super.onActivityCreated(savedInstanceState);
    }

    private void initRankingSpin() {
        // Maps the labels of both spinners to key parts. Each type key ends in an underscore, so a
        // type part followed by a date part reads as one key.
        rankingTypeMap = new SimpleArrayMap<>(6);
        rankingTypeMap.put(rankingType[0], "shuang_");
        rankingTypeMap.put(rankingType[1], "keng_");
        rankingTypeMap.put(rankingDate[0], "day");
        rankingTypeMap.put(rankingDate[1], "week");
        rankingTypeMap.put(rankingDate[2], "month");
        rankingTypeMap.put(rankingDate[3], "all");

        rankingTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_ranking, R.id.item_spinner_tv, rankingType);
        rankingDataAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_ranking, R.id.item_spinner_tv, rankingDate);
        shuangSpin.setAdapter(rankingTypeAdapter);
        rankingTypeSpin.setAdapter(rankingDataAdapter);
        shuangSpin.setOnItemSelectedListener(this);
        rankingTypeSpin.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Asks the adapter for the fragment at the current page, and the branch depends on that
        // fragment's type.
        Fragment frag = (Fragment) noteMainAdapter.instantiateItem(noteVP, noteVP.getCurrentItem());
        if (frag instanceof RankingNoteFragment) {
            ((RankingNoteFragment) frag).setRankingType(
                    rankingTypeMap.get(shuangSpin.getSelectedItem())
                            + rankingTypeMap.get(rankingTypeSpin.getSelectedItem()));
        } else if (frag instanceof RealityShowFragment) {
            toUpdateRealityShow(frag);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Page 1 shows both spinners and puts the date list back on rankingTypeSpin, replacing the
     * gender list that page 3 installs. Page 3 keeps the row but hides the type spinner. Any other
     * page hides the whole row.
     */
    private void setRankingSpinState(int position) {
        switch (position) {
            case 3:
                rankingLL.setVisibility(View.VISIBLE);
                shuangSpin.setVisibility(View.GONE);
                break;
            case 1:
                rankingLL.setVisibility(View.VISIBLE);
                shuangSpin.setVisibility(View.VISIBLE);
                rankingTypeSpin.setAdapter(rankingDataAdapter);
                break;
            default:
                rankingLL.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int currentSelected) {
        setRankingSpinState(currentSelected);
        switch (currentSelected) {
            case 3:
                realityGameRoomTV.setVisibility(View.VISIBLE);
                // Created once, on the first visit to page 3, and reused after that.
                // toUpdateRealityShow reads genders from this adapter.
                if (realityShowGenderAdapter == null)
                    realityShowGenderAdapter = new ArrayAdapter<>(getActivity(), R.layout.item_spinner_ranking, R.id.item_spinner_tv, realityShowTypeGender);
                rankingTypeSpin.setAdapter(realityShowGenderAdapter);
                Fragment frag = (Fragment) noteMainAdapter.instantiateItem(noteVP, currentSelected);
                if (frag instanceof RealityShowFragment) {
                    ((RealityShowFragment) frag).refresh();
                }
                break;
            default:
                realityGameRoomTV.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Builds the query suffix for the reality show page. A part with no choice is dropped, and a
     * chosen part is added as an encoded &name=value pair. With room label R and the second gender
     * entry, the result is &gameroom=R&gender= followed by that entry URL-encoded. With neither
     * set, the result is empty.
     */
    private void toUpdateRealityShow(Fragment frag) {
        try {
            String gameRoom = realityGameRoomTV.getText().toString();
            String gender = realityShowGenderAdapter.getItem(rankingTypeSpin.getSelectedItemPosition());
            // An empty label, or one equal to this literal, counts as no room chosen.
            if (TextUtils.isEmpty(gameRoom) || TextUtils.equals(gameRoom, "服务器")) {
                gameRoom = "";
            } else {
                gameRoom = ("&gameroom=" + URLEncoder.encode(gameRoom, "UTF-8"));
            }
            if (TextUtils.isEmpty(gender) || TextUtils.equals(gender, realityShowTypeGender[0])) {
                gender = "";
            } else {
                gender = ("&gender=" + URLEncoder.encode(gender, "UTF-8"));
            }
            ((RealityShowFragment) frag).setURL(gameRoom + gender);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch only satisfies
            // the checked exception.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.note_main_reality_game_room_tv:
                // Reuses a dialog already held by the manager under this tag, and sets this
                // fragment as its listener on every tap, whether the dialog was found or new.
                serversDialog = fm.findFragmentByTag("servers_dialog");
                if (serversDialog == null) {
                    serversDialog = new ServersDialogFragment();
                }
                ((ServersDialogFragment) serversDialog).setOnSelectListener(this);
                ((DialogFragment) serversDialog).show(fm, "servers_dialog");
                break;
        }
    }

    public void refreshRealityShow(AdapterView<?> parent, View view, int position, long id) {
        Fragment frag = (Fragment) noteMainAdapter.instantiateItem(noteVP, noteVP.getCurrentItem());
        // Acts only when the current page is a RealityShowFragment and the picked row came from a
        // SimpleAdapter as an ArrayMap. Any other selection is ignored.
        if (frag instanceof RealityShowFragment && parent.getAdapter() instanceof SimpleAdapter) {
            Object obj = parent.getAdapter().getItem(position);
            if (obj != null && obj instanceof ArrayMap) {
                ArrayMap<String, String> item = (ArrayMap<String, String>) obj;
                // The label is set before toUpdateRealityShow runs, because that method reads the
                // room back from this text.
                realityGameRoomTV.setText(item.get("name"));
                serversDialog = fm.findFragmentByTag("servers_dialog");
                // Dismissing with state loss allowed lets the dialog close even after the activity
                // has saved its state.
                if (serversDialog != null && ((DialogFragment) serversDialog).getDialog().isShowing()) {
                    ((DialogFragment) serversDialog).dismissAllowingStateLoss();
                }
                toUpdateRealityShow(frag);
            }
        }
    }

    // 确定跳转到几级页面
    public void setCurrentFragment(int position) {
        // position is a pager page index, the same numbering that onPageSelected and
        // setRankingSpinState switch on.
        noteVP.setCurrentItem(position);
    }

    @Override
    public void selectedServer(AdapterView<?> parent, View view, int position, long id) {
        // ServersDialogFragment calls this when a server row is picked, and all handling happens
        // in refreshRealityShow.
        refreshRealityShow(parent, view, position, id);
    }
}
