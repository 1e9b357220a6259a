/*
 * Shows one stored account as a row with its avatar, a name colored by VIP status, and a switch
 * that is on when the account is the signed-in user. refereshData() fills the row and sets the
 * switch without firing the callback, and only later toggles reach OnAccountSelectedListener. By
 * default the listener is the hosting Context, which setOnAccountSelectedListener() can replace.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.manage.UserManager;
import com.mivezo.lib.base_bean.UserInfo;

import org.jraf.android.backport.switchwidget.Switch;

public class UserAccountView extends RelativeLayout implements
		CompoundButton.OnCheckedChangeListener {

	private UserInfo userInfo;
	private UserManager userManager;
	Context context;
	private Switch chooseSwitch;
	private ImageView iconIV;
	private TextView userNameTV;
	private ImageLoader imageLoader;
	private Resources r;
	private int pading;
	private int userNameNorColor;
	private int userNameVIPColor;
	/**
	 * True while refereshData() sets the switch itself, so onCheckedChanged() ignores that change
	 * and reports only toggles that happen afterward.
	 */
	private boolean isInit = true;

	private OnAccountSelectedListener onAccountSelectedListener;

	public UserAccountView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public UserAccountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_user_accout, this);
		r = getResources();
		pading = r.getDimensionPixelSize(R.dimen.base_pitch_Items);
		initView();
	}

	private void initView() {
		imageLoader = ImageLoader.getInstance();
		userManager = UserManager.getInstance();
		chooseSwitch = (Switch) findViewById(R.id.user_account_switch);
		iconIV = (ImageView) findViewById(R.id.user_account_icon_iv);
		userNameTV = (TextView) findViewById(R.id.user_account_name_tv);
		chooseSwitch.setOnCheckedChangeListener(this);
		userNameNorColor = r.getColor(R.color.user_name_normal_color);
		userNameVIPColor = Color.RED;
		// The Context must implement OnAccountSelectedListener or this cast throws
		// ClassCastException while the view is being built.
		onAccountSelectedListener = (OnAccountSelectedListener) context;
	}

	/**
	 * 设置数据
	 * 
	 * @param userInfo
	 */
	public void refereshData(UserInfo userInfo) {
		if (userInfo != null) {
			isInit = true;
			this.userInfo = userInfo;
			// 加载用户头像
			imageLoader.displayImage(userInfo.ico, iconIV);
			userNameTV.setText(userInfo.username);
			// An isvip value other than 0 or 1 keeps the previous name color.
			switch (userInfo.isvip) {
			case 0:
				userNameTV.setTextColor(userNameNorColor);
				break;
			case 1:
				userNameTV.setTextColor(userNameVIPColor);
				break;
			}

			// 设置开关状态
			if (userInfo.uid == userManager.uid) {
				chooseSwitch.setChecked(true);
			} else {
				chooseSwitch.setChecked(false);
			}
			isInit = false;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A null listener or a switch change made while refereshData() is running is dropped.
		if (!isInit && onAccountSelectedListener != null) {
			onAccountSelectedListener.onAccountSelected(userInfo, isChecked);
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param onAccountSelectedListener
	 */
	public void setOnAccountSelectedListener(
			OnAccountSelectedListener onAccountSelectedListener) {
		this.onAccountSelectedListener = onAccountSelectedListener;
	}
}
