package com.renlerio.szsapk.ui.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.mivezo.lib.base.BaseFragmentActivity;
import com.mivezo.lib.view.PagerSlidingTabStrip;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.note.ShowNoteListFragment;
import com.renlerio.szsapk.ui.user.FriendsFragment;

/**
 * 搜索结果：帖子和撸友
 */
public class SearchActivity extends BaseFragmentActivity {
	private final Fragment[] fragments = { new ShowNoteListFragment(), new FriendsFragment() };
	private final int[] titles = { R.string.str_note, R.string.search_users };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_psts_viewpager);
		String key = getIntent().getStringExtra("key");
		setTitle(getString(R.string.str_search) + "：" + key);
		Bundle notesBd = new Bundle();
		notesBd.putInt("type", -1);
		notesBd.putBoolean("showbanner", false);
		notesBd.putSerializable(INTENT.TYPE.name(), INTENT.TYPE_Search);
		notesBd.putString("key", key);
		fragments[0].setArguments(notesBd);
		Bundle usersBd = new Bundle();
		usersBd.putString("key", key);
		fragments[1].setArguments(usersBd);
		ViewPager vp = (ViewPager) findViewById(R.id.base_lib_viewpager);
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return getString(titles[position]);
			}
		});
		PagerSlidingTabStrip psts = (PagerSlidingTabStrip) findViewById(R.id.base_lib_psts);
		psts.setShouldExpand(true);
		psts.setViewPager(vp);
	}
}
