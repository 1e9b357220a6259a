/*
 * Compound progress row that inflates view_update_progress into itself and exposes setters for a
 * name label, a progress text and a bar value. Both constructors run the same setup.
 */
package com.mivezo.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivezo.lib.R;

public class ProgressView extends RelativeLayout {
	private TextView nameTV,pbTV;
	private ProgressBar pb;

	public ProgressView(Context context) {
		super(context);
		init(context);
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		// Passing this as root attaches the layout's children directly to this view, so initView's
		// findViewById calls find them.
		LayoutInflater.from(context).inflate(R.layout.view_update_progress,
				this);
		initView();
	}

	/**
	 * The setters use these references, so they work only after init has run, which both
	 * constructors guarantee.
	 */
	private void initView(){
		nameTV=(TextView) findViewById(R.id.base_view_update_name_tv);
		pbTV=(TextView) findViewById(R.id.base_view_update_progress_tv);
		pb=(ProgressBar) findViewById(R.id.base_view_update_pb);
	}
	
	public void setName(String name){
		nameTV.setText(name);
	}
	public void setPBStr(String pbStr){
		pbTV.setText(pbStr);
	}
	public void setPB(int pbInt){
		// The value is read against the bar's maximum as set in the layout.
		pb.setProgress(pbInt);
	}
}
