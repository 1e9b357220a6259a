/*
 * Renders one user's profile from a UserSpaceInfo inside an inflated view_user_space layout:
 * gender and certificate icons, styled game text, avatar, a grid of album photos, post counts, the
 * latest post and a money line. Data arrives through the three-argument constructor or refresh(),
 * and both end in initData(). A null info shows the login stub instead of filling fields. The view
 * is its own listener for grid items and for the avatar, game info, recent-post row and recharge
 * button. Click handlers read whichever userInfo the last refresh stored.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.Note;
import com.renlerio.szsapk.bean.UserSpaceInfo;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.manage.AppManager;
import com.renlerio.szsapk.ui.adapter.UserPhotosAdapter;
import com.renlerio.szsapk.ui.note.NoteDetailActivity;
import com.renlerio.szsapk.ui.user.BuyActivity;
import com.mivezo.lib.base_bean.Cert;
import com.mivezo.lib.view.NoScrollGridView;

public class UserSpaceView extends RelativeLayout implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** 我的用户信息 */
	private UserSpaceInfo userInfo;

	/**
	 * Stub shown when there is no user info; setting it VISIBLE inflates its layout the first
	 * time.
	 */
	private ViewStub loginView;

	private TextView userNameTV, gameInfoTV, noteNumTV, shuangTV, goodTV,
			nextLevelTV, lastNoteContentTV, lastNoteTimeTV, scoreInfoTV,moneyTV;

	private ProgressBar levelPB;

	private ImageView userIconIV, lastNotePhotoIV;

	private NoScrollGridView photosGV;

	private UserPhotosAdapter photosAdapter;

	private LinearLayout userMedalsLayout;

	private ImageLoader imageLoader;

	/**
	 * Created once in initView and reused by every setGameInfo call rather than allocated per
	 * refresh.
	 */
	private ForegroundColorSpan strColorFCS1, strColorFCS2, strColorFCS3,
			strColorFCS4;

	private ImageSpan colockSpan;
	
	private Button cashBtn,rechargeBtn;

	private Context context;

	private Resources r;

	public UserSpaceView(Context context) {
		super(context);
		init(context);
	}

	public UserSpaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * userInfo is stored before init so the first initData call renders the profile instead of
	 * showing the login stub.
	 */
	public UserSpaceView(Context context, UserSpaceInfo userInfo) {
		super(context);
		this.userInfo = userInfo;
		init(context);
	}

	/**
	 * Order matters: inflate first so findViewById in initView succeeds, then initView so every
	 * field initData touches is set.
	 */
	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_user_space, this);
		initView();
		initData();
	}

	private void initView() {

		userNameTV = (TextView) findViewById(R.id.user_space_user_name);
		gameInfoTV = (TextView) findViewById(R.id.user_space_game_info);
		scoreInfoTV = (TextView) findViewById(R.id.user_space_need_score_tv);
		shuangTV = (TextView) findViewById(R.id.user_space_shuang);
		noteNumTV = (TextView) findViewById(R.id.user_space_note_num);
		goodTV = (TextView) findViewById(R.id.user_space_note_good);
		nextLevelTV = (TextView) findViewById(R.id.user_space_nextLevel_tv);
		moneyTV = (TextView) findViewById(R.id.user_space_mony_tv);
		levelPB = (ProgressBar) findViewById(R.id.user_space_level_pb);
		lastNoteContentTV = (TextView) findViewById(R.id.user_space_note_content);
		lastNoteTimeTV = (TextView) findViewById(R.id.user_space_note_date);
		userIconIV = (ImageView) findViewById(R.id.user_space_user_icon);
		lastNotePhotoIV = (ImageView) findViewById(R.id.user_space_note_photo);
		photosGV = (NoScrollGridView) findViewById(R.id.user_space_recent_notephotos);
		userMedalsLayout = (LinearLayout) findViewById(R.id.user_space_user_medal_ll);
		cashBtn = (Button)findViewById(R.id.user_space_cash_btn);
		rechargeBtn = (Button)findViewById(R.id.user_space_recharge_btn);

		userIconIV.setOnClickListener(this);
		gameInfoTV.setOnClickListener(this);
		rechargeBtn.setOnClickListener(this);
		// The whole recent-post row is clickable, not just its text or photo.
		findViewById(R.id.user_space_recent_note_rl).setOnClickListener(this);
		r = getResources();
		strColorFCS1 = new ForegroundColorSpan(r
				.getColor(R.color.user_name_normal_color));
		strColorFCS2 = new ForegroundColorSpan(r.getColor(R.color.xiu_blue_color));
		strColorFCS3 = new ForegroundColorSpan(Color.WHITE);
		strColorFCS4 = new ForegroundColorSpan(Color.YELLOW);
		colockSpan = new ImageSpan(context, R.drawable.ic_alarm_clock);
		loginView = (ViewStub) findViewById(R.id.user_space_login_vs);
	}

	/**
	 * Replaces the stored info, which later clicks also read, and redraws everything; passing null
	 * switches to the login stub.
	 */
	public void refresh(UserSpaceInfo userInfo) {
		this.userInfo = userInfo;
		initData();
	}

	

	/**
	 * imageLoader is fetched before setCerts and setLastNote, both of which call displayImage on
	 * it.
	 */
	private void initData() {
		if (userInfo == null) {
			showLoginView();
		} else {
			hideLoginView();

			if (imageLoader == null) {
				imageLoader = ImageLoader.getInstance();
			}
			// 设置认证属性
			setCerts();
			// 设置游戏信息
			setGameInfo();
			// 用户头像
			imageLoader.displayImage(userInfo.icon, userIconIV);
			// 设置最近发帖的照片
			setRecentNotePhotos();
			// 用户名

			if (!TextUtils.isEmpty(userInfo.username)) {
				userNameTV.setText(userInfo.username);
			}

			shuangTV.setText("爽 " + userInfo.s_dingnum);

			noteNumTV.setText("发帖 " + userInfo.s_forumnum);

			goodTV.setText("精华 " + userInfo.s_forum_good);

			setLastNote(userInfo.lastforum);

			if (!TextUtils.isEmpty(userInfo.username)) {
				userNameTV.setText(userInfo.username);
			}
			if (!TextUtils.isEmpty(userInfo.username)) {
				userNameTV.setText(userInfo.username);
			}
			if (!TextUtils.isEmpty(userInfo.username)) {
				userNameTV.setText(userInfo.username);
			}
			setMoney();
		}
	}

	private void setCerts() {
		// Clearing first keeps repeated refreshes from stacking duplicate medal icons.
		userMedalsLayout.removeAllViews();
		// 设置性别
		if (!TextUtils.isEmpty(userInfo.gender)) {
			// An ImageView is added for any non-empty gender, so a value other than the two
			// checked adds an icon with no image.
			ImageView iv = new ImageView(context);
			if (TextUtils.equals("男", userInfo.gender)) {
				iv.setImageResource(R.drawable.ic_boy);

			} else if (TextUtils.equals("女", userInfo.gender)) {
				iv.setImageResource(R.drawable.ic_girl);
			}
			userMedalsLayout.addView(iv);
		}
		// 设置认证
		if (userInfo.cert != null && !userInfo.cert.isEmpty()) {
			// Icons appear in list order after the gender icon; only a cert of type user_level
			// also drives the level bar and labels.
			for (Cert cert : userInfo.cert) {
				ImageView iv = new ImageView(context);
				imageLoader.displayImage(cert.ico, iv);
				userMedalsLayout.addView(iv);
				if (!TextUtils.isEmpty(cert.type)) {
					if (TextUtils.equals("user_level", cert.type)) {
						// 初始化用户级别的进度条
						setProgress(cert);
					}
				}
			}
		}
	}

	/** 设置游戏基本信息 */
	private void setGameInfo() {
		SpannableStringBuilder spanStr = new SpannableStringBuilder();
		int length = spanStr.length();
		if (!TextUtils.isEmpty(userInfo.gameroom)) {
			spanStr.append("服务器:" + userInfo.gameroom + "\t\t");
			// The end is length-2 so the two trailing tabs stay uncolored; for gameroom "A" the
			// text "服务器:A\t\t" has length 7 and the span covers 0 to 5.
			spanStr.setSpan(strColorFCS1, 0, spanStr.length() - 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		length = spanStr.length();
		if (!TextUtils.isEmpty(userInfo.gamenick)) {
			spanStr.append("游戏ID:" + userInfo.gamenick);
			spanStr.setSpan(strColorFCS2, length, spanStr.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}

		length = spanStr.length();
		spanStr.append("\n秀爽人气:" + userInfo.renqinum + "\t\t\t");
		// length+1 skips the leading newline so the color starts at "秀".
		spanStr.setSpan(strColorFCS3, length + 1, spanStr.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		length = spanStr.length();
		// "alarm" is replaced by the clock icon
		spanStr.append("alarm:" + userInfo.regtime + "\t\t\t");
		// Covers exactly the five characters of "alarm", which the clock ImageSpan draws as an
		// icon.
		spanStr.setSpan(colockSpan, length, length + 5,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		// length+6 skips "alarm" and the colon, so the yellow color starts at the registration
		// time.
		spanStr.setSpan(strColorFCS4, length + 6, spanStr.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		gameInfoTV.setText(spanStr);
	}

	private void setMoney() {
		// Runs only while moneyTV is visible, so after hideMoneyView later refreshes leave the
		// money text alone.
		if (moneyTV.getVisibility() == View.VISIBLE) {
			StringBuilder sb = new StringBuilder();
			sb.append(r.getString(R.string.my_mony)).append(userInfo.money);
			SpannableStringBuilder spanStr = new SpannableStringBuilder(
					sb.toString());
			// The first six characters keep the default color and everything from index 6 onward
			// takes the name color.
			spanStr.setSpan(new ForegroundColorSpan(
					r.getColor(R.color.user_name_normal_color)), 6, spanStr.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			moneyTV.setText(spanStr);
		}
	}

	/** 设置最近发布的照片 */
	private void setRecentNotePhotos() {
		if (userInfo.album != null) {
			// The adapter and click listener are created only once. Later refreshes reuse them,
			// an empty album empties them, and a null album leaves the previous photos in place.
			if (photosAdapter == null) {
				photosAdapter = new UserPhotosAdapter(userInfo.album, context);
				photosGV.setAdapter(photosAdapter);
				photosGV.setOnItemClickListener(this);
			} else {
				photosAdapter.resetData(userInfo.album);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
		try {
			// Grid position maps directly to the album list, whose entries are maps holding the
			// post id under "id".
			String fid = userInfo.album.get(index).get("id");
			if (!TextUtils.isEmpty(fid)) {
				Intent intent = new Intent(context, NoteDetailActivity.class);
				intent.putExtra(INTENT.NOTE_ID.name(), fid);
				context.startActivity(intent);
			}
		} catch (NullPointerException e) {
		}
	}

	/** 设置用户等级进度条 */
	private void setProgress(Cert cert) {
		// rank stays 0 when cert.rank is missing or not a Number, and then the progress bar is
		// left unchanged.
		int rank = 0;
		if (cert.rank != null) {
			if (cert.rank instanceof Number) {
				rank = ((Number) cert.rank).intValue();
				// Progress is per mille of the way from lastrank to nextrank; with lastrank 100,
				// nextrank 300 and rank 200 it is 100*1000/200 = 500. Equal bounds give 1000
				// without dividing.
				int ratioLevel = cert.nextrank == cert.lastrank ? 1000 : (rank - cert.lastrank) * 1000
						/ (cert.nextrank - cert.lastrank);
				levelPB.setProgress(ratioLevel);
			}
		}
		if (cert.level != null) {
			if (cert.level instanceof Number) {
				// The label shows the next level, one above the current one, and only when level
				// is a number.
				nextLevelTV.setText(new StringBuilder(String.valueOf(((Number) cert.level)
						.intValue() + 1)).append("级").toString());
			}
		}
		// The label prints cert.rank as stored, but the remaining points use the integer rank, so
		// a non-number rank yields nextrank - 0.
		scoreInfoTV.setText("现在积分" + cert.rank + ",距离下一级需要"
				+ (cert.nextrank - rank));
	}

	private void setLastNote(Note note) {
		// Each field is reset explicitly so text or a photo from a previous refresh never lingers.
		if (note == null) {
			lastNoteContentTV.setText("");
			lastNoteTimeTV.setText("");
			lastNotePhotoIV.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(note.content)) {
				lastNoteContentTV.setText(note.content);
			} else {
				lastNoteContentTV.setText("");
			}
			if (!TextUtils.isEmpty(note.dateTime)) {
				lastNoteTimeTV.setText(note.dateTime);
			} else {
				lastNoteTimeTV.setText("");
			}
			if (!TextUtils.isEmpty(note.photoSingleURL)) {
				lastNotePhotoIV.setVisibility(View.VISIBLE);
				imageLoader.displayImage(note.photoSingleURL, lastNotePhotoIV);
			} else {
				lastNotePhotoIV.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// intent stays null for the game-info and default cases, so only the recent-post and
		// recharge branches start an activity.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.user_space_game_info:
			AppManager.getInstance().toQueryPlay(context,
					userInfo.gameroom, userInfo.gameserver,
					userInfo.gamenick);
			break;
		case R.id.user_space_recent_note_rl:
			// 点击最近的发帖进入帖子详情
			Note note = userInfo.lastforum;
			if (note != null && !TextUtils.isEmpty(note.noteId)) {
				intent = new Intent(context, NoteDetailActivity.class);
				intent.putExtra(INTENT.NOTE_ID.name(), note.noteId);
			} else {
				// Without a post id there is nothing to open, so the method returns before the
				// start check.
				return;
			}
			break;
		case R.id.user_space_recharge_btn:
			// 充值: the 星豆 offers
			intent = new Intent(context, BuyActivity.class);
			intent.putExtra(UtilEnum.BUY_TYPE.name(), UtilEnum.XDD);
			break;
		default:
			break;
		}
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public void showLoginView() {
		loginView.setVisibility(View.VISIBLE);
	}

	public void hideLoginView() {
		// The visibility is changed only after the stub has been shown.
		if (loginView.getVisibility() == View.VISIBLE) {
			loginView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Also causes setMoney to skip its update on every later refresh, since it tests moneyTV's
	 * visibility.
	 */
	public void hideMoneyView(){
		moneyTV.setVisibility(View.GONE);
		cashBtn.setVisibility(View.GONE);
		rechargeBtn.setVisibility(View.GONE);
	}
}
