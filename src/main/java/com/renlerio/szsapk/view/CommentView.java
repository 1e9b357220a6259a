/*
 * Renders one comment row inflated from a layout: user icon, colored user name, position number,
 * content text, certificate icons, and a background that marks comments concerning the current
 * user. Both constructors run init, which inflates the layout, finds the child views, loads colors
 * and then calls initData. setData lets a list reuse the same view for another comment. initData
 * does nothing while comment is null. Otherwise it runs the set* helpers in a fixed sequence, each
 * of which overwrites what a previous comment left on the reused view.
 */
package com.renlerio.szsapk.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.Utils.EmojiManager;
import com.renlerio.szsapk.bean.Comment;
import com.renlerio.szsapk.enummanager.UtilEnum;
import com.renlerio.szsapk.manage.UserManager;
import com.mivezo.lib.base_bean.Cert;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentView extends RelativeLayout {
	private Context context;
	private TextView userNameTV;
	private TextView contentTV;
	private TextView numberTV;
	private ImageView userIconIV;
	private LinearLayout certsLL;
	private int pading;
	private Resources r;
	private int userNormalColor;
	private int userVipColor;
	private int othersCommentColor;
	private int noteAuthorColor;
	/**
	 * -1 means no note author; setUserName only gives the author color when this is positive.
	 */
	private int noteUid = -1;
	private String myName = null;
	private boolean showIcon = true;
	private ImageLoader imageLoader;

	private Comment comment;
	private int position;
	/**
	 * Pool of cert ImageViews reused across binds; it starts with four in initView, grows in
	 * setCert and is never shrunk.
	 */
	private LinkedList<ImageView> certIVList;

	/**
	 * Layout-inflated variant: comment is still null here, so initData draws nothing until setData
	 * is called, and the loader is the shared singleton.
	 */
	public CommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		init();
	}

	/**
	 * The position given here is shown exactly as passed, unlike setData, which adds one.
	 */
	public CommentView(Context context, Comment comment,
			ImageLoader imageloader, int position, boolean showIcon, int noteUid) {
		super(context);
		this.context = context;
		this.comment = comment;
		this.imageLoader = imageloader;
		this.position = position;
		this.showIcon = showIcon;
		this.noteUid = noteUid;
		init();
	}

	private void init() {
		r = getResources();
		// Inflates into this layout, so the lookups in initView find these children; it must run
		// before initView.
		LayoutInflater.from(context).inflate(R.layout.item_comment_view, this);
		initView();
		userNormalColor = r.getColor(R.color.user_name_normal_color);
		userVipColor = 0xffff0000;
		othersCommentColor = r.getColor(R.color.other_comment_bg);
		noteAuthorColor = r.getColor(R.color.xiu_blue_color);
		initData();
	}

	private void initView() {
		this.userNameTV = (TextView) this
				.findViewById(R.id.comment_user_name_tv);
		this.contentTV = (TextView) this.findViewById(R.id.comment_content_tv);
		this.numberTV = (TextView) this.findViewById(R.id.comment_number_tv);
		this.userIconIV = (ImageView) this
				.findViewById(R.id.comment_user_icon_iv);
		this.certsLL = (LinearLayout) this
				.findViewById(R.id.comment_user_certs_ll);
		this.certIVList = new LinkedList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView iv = new ImageView(context);
			certIVList.add(iv);
		}
		this.pading = r.getDimensionPixelSize(R.dimen.base_pitch_Items);
		this.setPadding(pading, pading, pading, pading);
	}

	/**
	 * Rebinds the view to another comment; the shown number is position + 1, so index 0 displays
	 * 1.
	 */
	public void setData(Comment comment, int position, int noteUid) {
		this.comment = comment;
		this.position = position + 1;
		this.noteUid = noteUid;
		initData();
	}

	private void initData() {
		if (comment != null) {
			// Read on every bind so setAboutMe compares against the current user name.
			myName = UserManager.getInstance().userName;
			if (showIcon) {
				this.userIconIV.setVisibility(View.VISIBLE);
				this.imageLoader.displayImage(comment.icoURL, this.userIconIV);
			} else {
				this.userIconIV.setVisibility(View.GONE);
			}
			this.setUserName();
			this.numberTV.setText(this.position + "");
			this.setContent();
			this.setCert();
			this.setAboutMe();
		}
	}

	private void setUserName() {
		// The note author's color takes precedence over vip status, and with noteUid -1 or 0 this
		// branch never runs; isvip values other than 0 or 1 leave whatever color the view had
		// before.
		if (noteUid > 0 && noteUid == comment.uid) {
			userNameTV.setTextColor(noteAuthorColor);
		} else {
			switch (comment.isvip) {
			case 0:
				this.userNameTV.setTextColor(userNormalColor);
				break;
			case 1:
				this.userNameTV.setTextColor(userVipColor);
				break;
			}
		}
		this.userNameTV.setText(comment.username);
	}

	private void setContent() {
		// The news body takes precedence; if both bodies are empty the TextView keeps its previous
		// text.
		if (!TextUtils.isEmpty(comment.newsCommentBody)) {
			setNewsComment(comment.newsCommentBody);
		} else if (!TextUtils.isEmpty(comment.xiuCommentBody)) {
			setXiuComment(comment.xiuCommentBody);
		}
	}

	private void setNewsComment(String content) {
		contentTV.setText(content);
	}

	private void setXiuComment(String content) {
		String str = null;
		SpannableStringBuilder strBuilder;
		String lineKey = UtilEnum.COMMENT_LINE.getStr();
		if (content.contains(lineKey)) {
			// text before the line marker gets the other-comment color
			int key = content.indexOf(lineKey);
			// The marker index comes from the original string and replace drops every occurrence,
			// so with one marker key is where the leading part ends in str; for "ab" + marker +
			// "cd", str is "abcd" and characters 0 to 2 get the color.
			str = content.replace(lineKey, "");
			strBuilder = new SpannableStringBuilder(str);
			strBuilder.setSpan(
					new ForegroundColorSpan(this.othersCommentColor), 0, key,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			strBuilder = new SpannableStringBuilder(content);
		}
		// Each regex match is covered by an ImageSpan whose resource is looked up in the emoji map
		// by the matched text; the matched characters stay in the builder underneath.
		Pattern pattern = Pattern.compile(UtilEnum.REGEX.getStr());
		Matcher matcher = pattern.matcher(strBuilder);
		while (matcher.find()) {
			ImageSpan imageSpan = new ImageSpan(context, EmojiManager
					.getInstance().emojiMap.get(matcher.group()));
			strBuilder.setSpan(imageSpan, matcher.start(), matcher.end(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		contentTV.setText(strBuilder);
	}

	private void setCert() {
		// Cleared first so a reused view does not pile up icons from earlier comments.
		certsLL.removeAllViews();
		ArrayList<Cert> certsArray = comment.certList;
		if (certsArray != null && !certsArray.isEmpty()) {
			int certsLength = certsArray.size();
			for (int i = 0; i < certsLength; i++) {
				ImageView certIV;
				// Grows the pool on demand: with six certs, indexes 4 and 5 create new views and
				// keep them, so the pool holds six afterwards.
				if (i >= certIVList.size()) {
					certIV = new ImageView(context);
					certIVList.add(certIV);
				} else {
					certIV = certIVList.get(i);
				}
				imageLoader.displayImage(certsArray.get(i).ico, certIV);
				certsLL.addView(certIV);
			}
		}
	}

	private void setAboutMe() {
		// Both branches set a color, so a recycled view never keeps the previous comment's
		// highlight.
		if (!TextUtils.isEmpty(myName) && comment.isAboutMe(myName)) {
			this.setBackgroundColor(r.getColor(R.color.comment_about_me));
		} else {
			this.setBackgroundColor(r.getColor(R.color.comment_normal));
		}
	}
}
