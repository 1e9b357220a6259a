/*
 * Shows one friend card: a rounded avatar, the user name, a colored multi-line game info text and
 * a row of certificate icons. init inflates the layout and builds the child views, the color spans
 * and a pool of five cert ImageViews keyed by index. It then calls refresh, which is also the
 * public entry for rebinding to another UserInfo. refresh ignores null, so the attrs-based
 * constructor shows nothing until refresh gets data.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.mivezo.lib.base_bean.Cert;
import com.mivezo.lib.base_bean.UserInfo;

import java.util.ArrayList;

public class FriendsView extends RelativeLayout {
	private Context context;
	private ImageLoader imageLoader;
	/**
	 * Cert views keyed by position, reused by showCert and extended when a friend has more than
	 * five certs.
	 */
	private ArrayMap<Integer, ImageView> certIVArray;
	private UserInfo friendInfo;
	private RoundedImageView iconIV;
	private TextView nameTV;
	private TextView gameInfoTV;
	private LinearLayout certLL;
	/**
	 * Three span objects created once and reapplied by setGameInfo to each new builder.
	 */
	private ForegroundColorSpan strColorFCS3;
	private ForegroundColorSpan strColorFCS1;
	private ForegroundColorSpan strColorFCS2;
	private Resources r;

	public FriendsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public FriendsView(Context context, UserInfo friendInfo) {
		super(context);
		this.context = context;
		this.friendInfo = friendInfo;
		init();
	}

	private void init() {
		LayoutInflater.from(context).inflate(R.layout.view_friend_view, this);
		initView();
		refresh(friendInfo);
	}

	public void refresh(UserInfo friendInfo) {
		if (friendInfo != null) {
			// The loader is fetched lazily here, so it exists before showCert and the avatar load
			// below use it.
			if(this.imageLoader==null){
				this.imageLoader = ImageLoader.getInstance();
			}
			this.friendInfo = friendInfo;
			this.showCert(friendInfo.friendCert);
			this.nameTV.setText(friendInfo.username);
			this.setGameInfo();
			// ico is preferred over icon; with both empty the avatar keeps the image it last
			// showed.
			if (!TextUtils.isEmpty(friendInfo.ico)) {
				imageLoader.displayImage(friendInfo.ico, iconIV);
			} else if (!TextUtils.isEmpty(friendInfo.icon)) {
				imageLoader.displayImage(friendInfo.icon, iconIV);
			}
			
		}
	}

	private void initView() {
		this.setBackgroundResource(R.drawable.show_note_view_bg);
		iconIV = (RoundedImageView) this
				.findViewById(R.id.item_friend_icon_riv);
		nameTV = (TextView) this.findViewById(R.id.item_friend_name_tv);
		gameInfoTV = (TextView) this.findViewById(R.id.item_friend_gameinfo_TV);
		certLL = (LinearLayout) this.findViewById(R.id.item_friend_certs_LL);
		this.certIVArray = new ArrayMap<Integer, ImageView>(5);
		for (int i = 0; i < 5; i++) {
			ImageView iv = new ImageView(context);
			certIVArray.put(i, iv);
		}
		r=getResources();
		this.strColorFCS1 = new ForegroundColorSpan(
				r.getColor(R.color.user_name_normal_color));
		this.strColorFCS2 = new ForegroundColorSpan(
				r.getColor(R.color.xiu_blue_item_color));
		this.strColorFCS3 = new ForegroundColorSpan(0xffff0000);
		int pading = r.getDimensionPixelSize(R.dimen.base_pitch_Items);
		this.setPadding(pading, pading, pading, pading);
	}

	private void showCert(ArrayList<Cert> certList) {
		certLL.removeAllViews();
		// certIVArray already holds five entries from initView, so this effectively guards against
		// a null list; an empty list just leaves the row cleared.
		if (certList != null && !certIVArray.isEmpty()) {
			int certLength = certList.size();
			for (int i = 0; i < certLength; i++) {
				ImageView iv;
				if (i < certIVArray.size()) {
					iv = certIVArray.get(i);
				} else {
					iv = new ImageView(context);
					certIVArray.put(i, iv);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Each icon is as wide as its content and fills the row height, and FIT_CENTER
				// keeps its aspect ratio.
				certLL.addView(iv, LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				imageLoader.displayImage(certList.get(i).ico, iv);
			}
		}
	}

	private void setGameInfo() {
		SpannableStringBuilder str = new SpannableStringBuilder();
		str.append("服务器：" + friendInfo.friendGameServer);
		int length = str.length();
		// The server line gets FCS2, the ID line FCS1 and the optional score FCS3. For server "S1"
		// the first part is 6 characters, so this span covers 0 to 6, and the ID span then starts
		// at 7, skipping the newline.
		str.setSpan(strColorFCS2, 0, length,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		str.append("\n游戏ID：" + friendInfo.friendGameNick);
		str.setSpan(strColorFCS1, length + 1, str.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		length = str.length();
		if (friendInfo.zdl > 0) {
			str.append("\t战：" + friendInfo.zdl);
			// length + 1 skips the tab, so only the label and the value get the red span; nothing
			// is appended when zdl is zero or negative.
			str.setSpan(strColorFCS3, length + 1, str.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		this.gameInfoTV.setText(str);
	}
}
