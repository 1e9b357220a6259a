/*
 * Lays out keyword strings as clickable TextViews in a flow layout, each with a random color, text
 * size and minimum width. initData stores the list and calls refresh, which rebuilds the children.
 * Clicking a word opens SearchActivity with the word passed as the "key" extra.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.ui.more.SearchActivity;
import com.mivezo.lib.view.FlowLayout;

import java.util.ArrayList;
import java.util.Random;

public class HotKeyView extends FlowLayout implements View.OnClickListener {
	int[] colors;
	private int colorLength = 0;
	private Random random;
	private ArrayList<String> keyList;
	private int pading;
	private int tvHeigh;
	private Resources r;
	private Context context;

	public HotKeyView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HotKeyView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		init();
	}

	private void init() {
		r = getResources();
		// Five candidate colors; colorLength keeps random.nextInt within this array.
		this.colors = new int[] { r.getColor(R.color.xiu_blue_color),
				r.getColor(R.color.user_name_normal_color), 0xff00ff00,
				0xff000000, 0xff0000ff };
		random = new Random();
		this.colorLength = colors.length;
		tvHeigh = r.getDimensionPixelSize(R.dimen.base_g_item_min_h);
		pading = r.getDimensionPixelSize(R.dimen.base_pitch_Small);
	}

	public void initData(ArrayList<String> keyList) {
		this.keyList=keyList;
		refresh();
	}

	public void refresh() {
		if (keyList != null && !keyList.isEmpty()) {
			// Children are cleared only when the list has words; a null or empty list leaves the
			// previous words on screen.
			removeAllViews();
			for (String word : keyList) {
				TextView tv = new TextView(context);
				tv.setTextColor(colors[random.nextInt(colorLength)]);
				// nextInt(5) yields 0 to 4, so sizes run from 14 to 18 sp.
				tv.setTextSize(random.nextInt(5) + 16 - 2);
				tv.setMinHeight(tvHeigh);
				// nextInt(3) + 2 gives a minimum width of 2 to 4 ems.
				tv.setMinEms(random.nextInt(3) + 3 - 1);
				tv.setPadding(pading, 0, pading, 0);
				tv.setGravity(Gravity.CENTER);
				tv.setText(word);
				tv.setOnClickListener(this);
				this.addView(tv);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TextView) {
			CharSequence word = ((TextView) v).getText();
			Intent intent = new Intent(context, SearchActivity.class);
			intent.putExtra("key", word);
			context.startActivity(intent);
		}
	}

}
