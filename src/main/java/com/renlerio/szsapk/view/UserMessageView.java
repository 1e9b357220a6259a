/*
 * Shows one message in a list: the sender's avatar, name, date and text, with a highlighted
 * background while the message is new. refreshData() loads the avatar and fills the text, and
 * detachAllViewsFromParent() stops any avatar load still pending for the icon.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.UserMessage;

/**
 * 用户消息列表Item布局
 * 
 */
public class UserMessageView extends RelativeLayout {

	private ImageView iconIV;
	private TextView userNameTV;
	private TextView dateTimeTV;
	private TextView contentTV;
	private UserMessage message;
	private ImageLoader imageloader;
	private Resources r;
	private int pading;
	private Context context;

	public UserMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public UserMessageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_user_message, this);
		initView();
	}

	private void initView() {
		r = getResources();
		pading = r.getDimensionPixelSize(R.dimen.base_pitch_Items);
		iconIV = (ImageView) findViewById(R.id.user_message_icon_iv);
		userNameTV = (TextView) findViewById(R.id.user_message_username_tv);
		dateTimeTV = (TextView) findViewById(R.id.user_message_datetime_tv);
		contentTV = (TextView) findViewById(R.id.user_message_content_tv);
		// Uses the same base pitch on all four sides.
		setPadding(pading, pading, pading, pading);
	}

	/**
	 * 更新显示的消息数据
	 * @param userMessage
	 */
	public void refreshData(UserMessage userMessage) {
		// The reference is stored even when it is null, but in that case the views keep their
		// previous content.
		message = userMessage;
		if (message != null) {
			// The shared loader is fetched on first use, so detachAllViewsFromParent() skips
			// cancelling if no data was ever shown.
			if (imageloader == null)
				imageloader = ImageLoader.getInstance();
			imageloader.displayImage(message.ico, iconIV);
			userNameTV.setText(message.username);
			dateTimeTV.setText(message.last_date);
			contentTV.setText(message.message);
			// Only a value of 1 highlights the row; any other value clears the background, so a
			// view refreshed with a read message loses an earlier highlight.
			if (message.isnew.getAsInt() == 1) {
				setBackgroundColor(r.getColor(R.color.comment_about_me));
			} else {
				setBackgroundResource(0);
			}
		}
	}

	@Override
	protected void detachAllViewsFromParent() {
		// Cancels the avatar request still pending for iconIV before the children are detached.
		if (imageloader != null)
			imageloader.cancelDisplayTask(iconIV);
		super.detachAllViewsFromParent();
	}
	
	
}
