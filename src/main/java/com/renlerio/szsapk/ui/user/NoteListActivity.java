/*
 * Shows a list of notes by hosting a ShowNoteListFragment inside this activity and setting the
 * action bar title. init() takes the Bundle passed under the "bundle" extra and adds fixed
 * arguments to it. It then swaps any fragment already tagged "note_frag" for a new one. Finally it
 * reads the INTENT value stored under INTENT.TYPE.name() in that same Bundle to pick the title.
 */
package com.renlerio.szsapk.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.ui.note.ShowNoteListFragment;
import com.mivezo.lib.base.BaseFragmentActivity;

/**
 * 评论列表
 */
public class NoteListActivity extends BaseFragmentActivity {

	public INTENT type;
	private Fragment noteFrag;

	// -----------------------------------------------------------

	private ActionBar actionbar;
	private String title;
	private FragmentManager fm;
	private FragmentTransaction ft;

	// -----------------------------------------------------------

	@Override
	protected void onCreate(Bundle bd) {
		super.onCreate(bd);
		setContentView(-1);
		init();
	}

	// -----------------------------------------------------------

	/**
	 * Init
	 */
	private void init() {
		fm = this.getSupportFragmentManager();
		Bundle bd = this.getIntent().getBundleExtra("bundle");

		ft = fm.beginTransaction();
		// Removing a fragment already registered under the tag keeps only one note list attached
		// when the activity is created again.
		noteFrag = fm.findFragmentByTag("note_frag");
		if (noteFrag != null)
			ft.remove(noteFrag);
		noteFrag = new ShowNoteListFragment();
		bd.putInt("type", -1);
		bd.putBoolean("showbanner", false);
		noteFrag.setArguments(bd);
		ft.replace(R.id.base_layout_center_content_rl, noteFrag, "note_frag")
				.commitAllowingStateLoss();
		this.initTitle((INTENT) bd.getSerializable(INTENT.TYPE.name()));
	}

	/**
	 * 通过不同的type设置Title文字
	 * 
	 * @param type
	 */
	private void initTitle(INTENT type) {
		actionbar = this.getSupportActionBar();
		switch (type) {
		case TYPE_Note_Reported:
			title = this.getResources().getString(R.string.title_report);
			break;
		case TYPE_Note_Discuss:
			title = this.getResources().getString(R.string.title_discuss);
			break;
		case TYPE_Note_Collected:
			title = this.getResources().getString(R.string.title_collect);
			break;
		default:
			break;
		}
		actionbar.setTitle(title);
		// Clearing the field after use means a type with no case of its own leaves the action bar
		// with a null title, not one set on an earlier call.
		title = null;
	}

}
