/*
 * Shows one player entry, with an avatar loaded by URL and a two-part colored text: the room and
 * ID, then the luck value and star count. Callers must supply the colors through init(int[])
 * before calling refreshData(), which renders the text.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.SZSInfo;

public class SZSView extends RelativeLayout {

	private ImageView icIV;
	private TextView contentTV;
	private ImageLoader imageLoader;
	private SZSInfo szsInfo;
	private Context context;
	/**
	 * Only indexes 2 and 3 are read, so the array needs at least four entries and must be set
	 * before refreshData() runs.
	 */
	int[] color;

	public SZSView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SZSView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_szs_item, this);
		imageLoader = ImageLoader.getInstance();
		initView();
	}

	public void init(int[] color) {
		this.color = color;
	}

	private void initView() {
		icIV = (ImageView) findViewById(R.id.szs_item_ico_iv);
		contentTV = (TextView) findViewById(R.id.szs_item_content_tv);
	}

	/**
	 * A null argument is ignored and leaves the previous entry on screen.
	 */
	public void refreshData(SZSInfo szsInfo) {
		if (szsInfo != null) {
			this.szsInfo = szsInfo;
			imageLoader.displayImage(szsInfo.header, icIV);
			setContent();
		}
	}

	private void setContent() {
		SpannableStringBuilder str = new SpannableStringBuilder();
		str.append(szsInfo.room + "玩家");
		str.append("\tID:" + szsInfo.nick);
		// Marks the end of the room and ID text: the span up to it uses color[2] and the appended
		// luck and star text uses color[3]; flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE.
		int lenghth = str.length();
		str.setSpan(new ForegroundColorSpan(color[2]), 0, lenghth, 18);
		str.append("\n运气值" + szsInfo.luyun);
		str.append("，实力值" + szsInfo.star + "颗星");
		str.setSpan(new ForegroundColorSpan(color[3]), lenghth, str.length(),
				18);
		contentTV.setText(str);
	}
}
