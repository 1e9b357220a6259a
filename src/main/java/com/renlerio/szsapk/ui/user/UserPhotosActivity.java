/*
 * Hosts a single WaterFallNotesFragment, set through its TYPE argument to show photo notes, in the
 * central content container under the tag photoFrag.
 */
package com.renlerio.szsapk.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.ui.note.WaterFallNotesFragment;
import com.mivezo.lib.base.BaseFragmentActivity;

public class UserPhotosActivity extends BaseFragmentActivity {
	private Fragment frag;
	private FragmentManager fm;
	private FragmentTransaction ft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(-1);
		fm = getSupportFragmentManager();
		frag = fm.findFragmentByTag("photoFrag");
		ft = fm.beginTransaction();
		// A new fragment is built on every creation, and replace puts it in place of whatever the
		// container held.
		frag = new WaterFallNotesFragment();
		Bundle bd = new Bundle();
		bd.putSerializable(INTENT.TYPE.name(), UtilEnum.PhotoNotesFrag);
		frag.setArguments(bd);
		// commitAllowingStateLoss lets the transaction commit even after the activity's state has
		// been saved.
		ft.replace(R.id.base_layout_center_content_rl, frag, "photoFrag")
				.commitAllowingStateLoss();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu handling, stopping and menu creation all defer to the base activity unchanged.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
}
