/*
 * Shows one post as a card: the author's avatar, name and badges, the post's photos, time and
 * city, game details, content, reply count and the two vote toggles and collect icon. The
 * constructors inflate the layout and look up the child views through init(), and every field is
 * filled in by initData() once a note is set, either through the three-argument constructor or
 * through setNote(). Badge and photo ImageViews are kept in pools that are reused on each refresh
 * and grow when a note needs more. Clicks on the avatar, name, game ID and photos are handled
 * here, while vote and collect clicks go to a NoteClickListener built for each note.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.bean.NotePhoto;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.AppManager;
import com.renlerio.szsapk.manage.UserManager;
import com.renlerio.szsapk.ui.global.NoteClickListener;
import com.renlerio.szsapk.ui.more.PhotoActivity;
import com.renlerio.szsapk.ui.user.UserCenterActivity;
import com.mivezo.lib.base_bean.Cert;
import com.mivezo.lib.utils.SharedDataUtils;
import com.mivezo.lib.view.FlowLayout;

import java.util.ArrayList;

public class NoteView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Pool of badge ImageViews, reused by index in addCerts() and grown there when a note has more
	 * badges than the pool holds.
	 */
	ArrayList<ImageView> certsIVs;
	private SharedDataUtils noteUtil;
	TextView timeAndCityTV;
	TextView gameRoomTV;
	TextView gameNickTV;
	TextView contentTV;
	TextView userNameTV;
	CheckedTextView reviewCTV;
	CheckedTextView shuangCTV;
	CheckedTextView kengCTV;
	FlowLayout gameInfoFL;
	ImageView collectIV;
	ImageView userIconIV;
	ImageView userGenderIV;
	LinearLayout userCertsLL;
	/**
	 * Pool of photo ImageViews, reused by index in addPhotos(); index 0 also serves the
	 * single-photo case.
	 */
	ArrayList<ImageView> notePhotosIVList;
	FlowLayout photosRootFL;
	ImageLoader imageLoader;
	private Resources r;
	private Note note;
	private int pading;
	private int userNameNorColor;
	private int userNameVIPColor;
	private int noteTimeColor;
	private int blueColor;
	private Context context;

	public NoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public NoteView(Context context) {
		super(context);
		this.context = context;
		// 布局在init()中加载
		init();
	}

	/**
	 * Only this constructor is given an imageLoader; with the others initData() takes the shared
	 * one.
	 */
	public NoteView(Context context, ImageLoader imageLoader, Note note) {
		super(context);
		this.context = context;
		this.imageLoader = imageLoader;
		this.note = note;
		init();
	}

	/**
	 * 设置帖子原数据
	 * 
	 * @param note
	 */
	public void setNote(Note note) {
		this.note = note;
		if (note != null)
			initData();
	}

	/**
	 * The layout must be inflated before initView() so that its findViewById calls find the
	 * children, and the colors and noteUtil must be set before initData(), which reads them.
	 */
	private void init() {
		r = getResources();
		LayoutInflater.from(context).inflate(R.layout.adapter_note_item_layout,
				this);
		setBackgroundResource(R.drawable.show_note_view_bg);
		pading = r.getDimensionPixelSize(R.dimen.base_pitch_Items);
		// Top padding is half the base pitch and bottom padding is double it; with a pitch of 20
		// px that gives left 20, top 10, right 20, bottom 40.
		setPadding(pading, (int) (pading * 0.5), pading, pading + pading);
		initView();
		userNameNorColor = r.getColor(R.color.user_name_normal_color);
		userNameVIPColor = Color.RED;
		noteTimeColor = r.getColor(R.color.note_time_color);
		blueColor = r.getColor(R.color.xiu_blue_color);
		noteUtil = SharedDataUtils.getInstance();
		setId(R.id.note_view_id);

		// Only the three-argument constructor has set note by this point, so only that path
		// renders data here; the others wait for setNote().
		if (note != null)
			initData();
	}

	/**
	 * 对控件进行初始化，并预先创建3个证书控件和3个照片控件
	 */
	private void initView() {
		collectIV = (ImageView) findViewById(R.id.item_note_collect_iv);
		shuangCTV = (CheckedTextView) findViewById(R.id.item_note_shuang_tv);
		kengCTV = (CheckedTextView) findViewById(R.id.item_note_keng_tv);
		reviewCTV = (CheckedTextView) findViewById(R.id.item_note_review_tv);
		timeAndCityTV = (TextView) findViewById(R.id.item_note_time_and_city_tv);
		gameRoomTV = (TextView) findViewById(R.id.item_note_game_room_tv);
		gameNickTV = (TextView) findViewById(R.id.item_note_game_nick_tv);
		contentTV = (TextView) findViewById(R.id.item_note_content_tv);
		userNameTV = (TextView) findViewById(R.id.item_note_user_name_tv);

		userCertsLL = (LinearLayout) findViewById(R.id.item_note_user_cert_ll);
		photosRootFL = (FlowLayout) findViewById(R.id.item_note_photos_fl);
		gameInfoFL = (FlowLayout) findViewById(R.id.item_note_gameinfo_fl);
		userIconIV = (ImageView) findViewById(R.id.item_note_user_icon_iv);

		// The gender icon is made in code rather than taken from the layout, and addCerts() puts
		// it first in the badge row.
		userGenderIV = new ImageView(context);
		certsIVs = new ArrayList<ImageView>(5);
		notePhotosIVList = new ArrayList<ImageView>(4);

		ImageView imageView = null;
		// Three badge views and three photo views are built ahead of time; a note with more grows
		// the pools later.
		for (int i = 0; i < 3; i++) {
			imageView = new ImageView(context);
			certsIVs.add(imageView);
		}
		certsIVs.trimToSize();

		for (int j = 0; j < 3; j++) {
			imageView = new ImageView(context);
			notePhotosIVList.add(imageView);
		}
		notePhotosIVList.trimToSize();

		// Photo views get this listener in addPhotos(); vote, collect and game-info clicks are
		// wired in initData() instead.
		userNameTV.setOnClickListener(this);
		userIconIV.setOnClickListener(this);
		gameNickTV.setOnClickListener(this);
	}

	/**
	 * Requires a non-null note; both callers check for that first, and a null setNote() leaves the
	 * previous post on screen.
	 */
	private void initData() {
		// Falls back to the shared loader when no loader was passed to the constructor.
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		// 用户头像和姓名
		imageLoader.displayImage(note.userIcon, userIconIV);
		setUserName(note.isVip, note.userName);

		// 用户证书和贴图和时间
		addCerts();
		addPhotos();
		setTimeAndCity(note.dateTime, note.city);

		// 收藏
		setFav(note.isfav);

		// 游戏信息
		gameRoomTV.setText("服务器:" + note.gameRoom);
		gameNickTV.setText("游戏ID:" + note.gameNick);
		contentTV.setText(note.content);
		reviewCTV.setText("评" + note.replyNum);

		// 设置双坑收藏
		setShuangKengCollect();

		// A new listener is built on every refresh so that vote and collect clicks act on the
		// current note and its views.
		NoteClickListener noteClickListener = new NoteClickListener(context,
				note, shuangCTV, kengCTV, collectIV);
		shuangCTV.setOnClickListener(noteClickListener);
		kengCTV.setOnClickListener(noteClickListener);
		gameInfoFL.setOnClickListener(noteClickListener);
		collectIV.setOnClickListener(noteClickListener);

		// 帖子是否有未读消息
		setCommentTag();
	}

	/**
	 * 设置用户名和VIP
	 * 
	 * @param vipTag
	 * @param userName
	 */
	private void setUserName(int vipTag, String userName) {

		// Values other than 0 and 1 leave the name in whatever color it had before.
		switch (vipTag) {
		case 0:// 普通
			userNameTV.setTextColor(userNameNorColor);
			break;
		case 1:// VIP
			userNameTV.setTextColor(userNameVIPColor);

			break;
		}
		userNameTV.setText(userName);
	}

	/**
	 * 设置性别和证书图标
	 */
	private void addCerts() {
		// Clearing the row first lets pooled views be added again without being attached twice.
		userCertsLL.removeAllViews();// 清空
		ImageView imageView;
		// Any gender value other than "男" shows the girl icon.
		if (note.getGender().equals("男")) {
			userGenderIV.setImageResource(R.drawable.ic_boy);
		} else {
			userGenderIV.setImageResource(R.drawable.ic_girl);
		}
		userCertsLL.addView(userGenderIV);
		ArrayList<Cert> certsArray = note.certList;
		if (certsArray != null && !certsArray.isEmpty()) {// 加载证书图标
			int certsLength = certsArray.size();
			for (int i = 0; i < certsLength; i++) {
				// An index past the end of the pool creates a view and keeps it, so a note with 5
				// badges grows a pool of 3 to 5.
				if (i >= certsIVs.size()) {
					imageView = new ImageView(context);
					certsIVs.add(imageView);
				} else {
					imageView = certsIVs.get(i);
				}
				imageLoader.displayImage(certsArray.get(i).ico, imageView);
				userCertsLL.addView(imageView);
			}
		}
	}

	/**
	 * 设置帖子照片
	 */
	private void addPhotos() {
		photosRootFL.removeAllViews();
		ImageView imageView;
		int dataLength;
		// Type -1 hides the photo area, 0 shows the single notePhotoURL, and 1 shows every entry
		// of photoList; any other value leaves the area empty with its previous visibility.
		switch (note.getPhotoType()) {
		case -1:
			photosRootFL.setVisibility(View.GONE);
			break;
		case 0:
			photosRootFL.setVisibility(View.VISIBLE);
			ImageView singleIV = notePhotosIVList.get(0);
			singleIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(note.notePhotoURL, singleIV);
			photosRootFL.addView(singleIV,
					(int) r.getDimension(R.dimen.base_user_icon),
					(int) r.getDimension(R.dimen.base_user_icon));
			// The note_photo_view tag is what onClick uses to tell a photo tap apart from the
			// id-based cases.
			singleIV.setTag(R.id.note_photo_view, 0);
			singleIV.setOnClickListener(this);
			break;
		case 1:
			photosRootFL.setVisibility(View.VISIBLE);
			dataLength = note.photoList.size();
			for (int i = 0; i < dataLength; i++) {
				// Grows the photo pool the same way addCerts() grows the badge pool.
				if (i >= notePhotosIVList.size()) {
					imageView = new ImageView(context);
					notePhotosIVList.add(imageView);
				} else {
					imageView = notePhotosIVList.get(i);
				}

				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photosRootFL.addView(imageView,
						(int) r.getDimension(R.dimen.base_user_icon),
						(int) r.getDimension(R.dimen.base_user_icon));
				NotePhoto notePhoto = note.photoList.get(i);
				imageLoader.displayImage(notePhoto.ico, imageView);
				imageView.setOnClickListener(this);
				imageView.setTag(R.id.note_photo_view, 0);
			}
			notePhotosIVList.trimToSize();
			break;
		}
	}

	/***
	 * 设置时间和城市 VIP会员显示：时间 城市 非VIP会员显示：时间 城市:***
	 */
	private void setTimeAndCity(String timeStr, String cityStr) {

		// Result for a non-VIP viewer with time "10:30": "10:30" colored and at 0.8 size over span
		// 0..5, followed by "\t城市:***".
		SpannableStringBuilder strSB = new SpannableStringBuilder();
		// 设置时间
		if (!TextUtils.isEmpty(timeStr)) {
			strSB.append(timeStr);
			strSB.setSpan(new ForegroundColorSpan(noteTimeColor), 0, // 颜色
					timeStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			strSB.setSpan(new RelativeSizeSpan(0.8f), // 大小
					0, timeStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// Whether the city is shown depends on the signed-in user's VIP status, not on the post
		// author's.
		if (UserManager.getInstance().isVIP()) {
			if (!TextUtils.isEmpty(cityStr)) {
				strSB.append("\t" + cityStr);
			}
		} else {
			// For non-VIP viewers the mask is shown even when the city is empty.
			strSB.append("\t城市:" + "***");
		}
		timeAndCityTV.setText(strSB);
	}

	/**
	 * 设置收藏图标
	 * 
	 * @param isFav
	 */
	private void setFav(int isFav) {
		switch (isFav) {
		case 0:
			collectIV.setImageResource(R.drawable.ic9_collect_normal);
			break;
		case 1:
			collectIV.setImageResource(R.drawable.ic9_collected);
			break;
		}
	}

	/**
	 * 设置双坑状态
	 */
	private void setShuangKengCollect() {
		// A vote state saved on this device for the note id replaces the state that came with the
		// note.
		if (noteUtil.getNoteState(note.noteId) != null)
			note.currentShuangKeng = noteUtil.getNoteState(note.noteId);

		// Only -1, 0 and 1 change the checked marks; any other value leaves them as they were,
		// though the counts below are still refreshed.
		switch (note.currentShuangKeng) {
		case -1: // 坑
			shuangCTV.setChecked(false);
			kengCTV.setChecked(true);
			break;
		case 0: // 无
			shuangCTV.setChecked(false);
			kengCTV.setChecked(false);
			break;
		case 1: // 爽
			shuangCTV.setChecked(true);
			kengCTV.setChecked(false);
			break;
		}
		shuangCTV.setText("爽 " + note.shuangNum);
		kengCTV.setText("坑 " + note.kengNum);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Only photo views carry this tag, so a non-null tag routes to the photo viewer and a null
		// tag falls through to the id switch.
		Object obj = v.getTag(R.id.note_photo_view);
		if (obj == null)
			switch (v.getId()) {
			case R.id.item_note_user_icon_iv:
				intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra(INTENT.UID.name(), note.uid);
				break;
			case R.id.item_note_user_name_tv:

				intent = new Intent(context, UserCenterActivity.class);
				intent.putExtra(INTENT.UID.name(), note.uid);

				break;
			case R.id.item_note_game_nick_tv:
				AppManager.getInstance().toQueryPlay(context, note.gameRoom,
						note.gameServer, note.gameNick);
				break;
			default:
				break;
			}
		else {
			// The whole note is passed as a JSON string so the photo screen can rebuild it.
			intent = new Intent(context, PhotoActivity.class);
			intent.putExtra(INTENT.NOTE_STR.name(), new Gson().toJson(note));
		}

		if (intent != null)
			context.startActivity(intent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 帖子是否有未读评论
	 */
	private void setCommentTag() {
		// The reply count turns red when there is at least one new comment or new reply, and the
		// blue color is restored otherwise.
		if (note.newCommentReply > 0 || note.newComment > 0) {
			reviewCTV.setTextColor(Color.RED);
		} else {
			reviewCTV.setTextColor(blueColor);
		}
	}
}
