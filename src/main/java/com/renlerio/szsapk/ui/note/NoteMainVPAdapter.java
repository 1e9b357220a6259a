/*
 * Supplies the fragments for a tabbed view pager of note lists, one page per NoteEnum constant,
 * each titled by the constant at the same position. Position 1 gets the ranking fragment, position
 * 3 a new RealityShowFragment, and every other position a ShowNoteListFragment built for that
 * index.
 */
package com.renlerio.szsapk.ui.note;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.renlerio.szsapk.enummanager.NoteEnum;
import com.mivezo.lib.utils.L;

public class NoteMainVPAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fm;
    private int viewpagerId;
    private ViewGroup viewGroup;

    public NoteMainVPAdapter(FragmentManager fm, ViewGroup viewpager) {
        super(fm);
        this.fm = fm;
        this.viewpagerId = viewpager.getId();
        this.viewGroup = viewpager;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles and page count both come from NoteEnum order, so that order must match the
        // positions in getItem's switch.
        return NoteEnum.values()[position].getTitleName();
    }

    @Override
    public Fragment getItem(int index) {
        L.d("NoteMainVPAdapter", "getItem" + index);
        Fragment frag = null;
        switch (index) {
        case 1:
            frag = RankingNoteFragment.getInstance();
            break;
        case 3:
            frag = new RealityShowFragment();
            break;

        default:
            frag = ShowNoteListFragment.getInstance(index);
            break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return NoteEnum.values().length;
    }
}
