/*
 * Builds ready-made Android view animations: horizontal slides measured against the parent's
 * width, vertical slides measured against the view's own height, fades, and rotations built with
 * Rotate3dAnimation. Every preset reads the one static duration and uses an accelerating
 * interpolator, so motion starts slow and speeds up. Each call returns a new Animation object, so
 * callers can start or adjust one without affecting another. randomPairAnimations picks one
 * matching in/out pair at random for a transition between two views.
 */
package com.ads.adlib_android;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * AnimationPresets是一个工具类,提供用来动画视图的预设方法
 */
public final class AnimationPresets {

	/**
	 * Length in milliseconds for every preset. It is read when each animation is built, so a
	 * change only affects animations created afterwards.
	 */
	private static int animDuration = 1000;

	/**
	 * 从左侧滑入
	 */
	public static Animation slideInFromLeft() {
		// X runs from -1.0 to 0 of the parent's width, so the view starts one full parent width to
		// the left and ends at its resting place. Y stays at 0.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(animDuration);
		// Accelerating means the view enters slowly and is moving fastest as it reaches its
		// resting place.
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * 向左滑出
	 */
	public static Animation slideOutToLeft() {
		// X runs from 0 to -1.0 parent widths, so the view ends one whole parent width left of
		// where it started.
		Animation outToLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outToLeft.setDuration(animDuration);
		outToLeft.setInterpolator(new AccelerateInterpolator());
		return outToLeft;
	}

	/**
	 * 从右侧滑入
	 */
	public static Animation slideInFromRight() {
		// Mirror of slideInFromLeft: the view starts +1.0 parent widths to the right and ends in
		// place.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animDuration);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * 向右滑出
	 */
	public static Animation slideOutToRight() {
		// The view ends +1.0 parent widths to the right of its resting place.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(animDuration);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * 从顶部滑入
	 */
	public static Animation slideInFromTop() {
		// Vertical presets use RELATIVE_TO_SELF, so the distance is the view's own height. Y from
		// -1.0 means the view starts exactly one of its own heights above where it rests.
		Animation infromTop = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		infromTop.setDuration(animDuration);
		infromTop.setInterpolator(new AccelerateInterpolator());
		return infromTop;
	}

	/**
	 * 向底部滑出
	 */
	public static Animation slideOutToBottom() {
		// Y runs from 0 to +1.0 of the view's own height, so a 50-pixel-tall view moves down 50
		// pixels.
		Animation outtoBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, +1.0f);
		outtoBottom.setDuration(animDuration);
		outtoBottom.setInterpolator(new AccelerateInterpolator());
		return outtoBottom;
	}

	/**
	 * 从底部滑入
	 */
	public static Animation slideInFromBottom() {
		// The view starts one of its own heights below its resting place and rises into it.
		Animation infromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, +1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		infromBottom.setDuration(animDuration);
		infromBottom.setInterpolator(new AccelerateInterpolator());
		return infromBottom;
	}

	/**
	 * 向顶部滑出
	 */
	public static Animation slideOutToTop() {
		// The view moves from its resting place to one of its own heights above it.
		Animation infromBottom = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		infromBottom.setDuration(animDuration);
		infromBottom.setInterpolator(new AccelerateInterpolator());
		return infromBottom;
	}

	/**
	 * 旋转进入
	 */
	public static Animation rotateIn(float centreX, float centreY) {
		// Rotation runs from -90 to 0 degrees about the given centre point.
		Animation rotate = new Rotate3dAnimation(-90, 0, centreX, centreY);
		rotate.setDuration(animDuration);
		// Fill-after keeps the final frame once the animation ends, so the view does not snap back
		// to its starting state.
		rotate.setFillAfter(true);
		rotate.setInterpolator(new AccelerateInterpolator());
		return rotate;
	}
	
	
	/**
	 * 渐变入
	 */
	public static Animation fadeIn(){
		// Alpha runs from 0, fully transparent, to 1, fully opaque.
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(animDuration);
		alpha.setInterpolator(new AccelerateInterpolator());
		return alpha;
	}
	
	/**
	 * 渐变入，透明度从0到1
	 */
	public static Animation fadeInAlternate(){
		// Builds the same 0-to-1 fade as fadeIn, with the same duration and interpolator.
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(animDuration);
		alpha.setInterpolator(new AccelerateInterpolator());
		return alpha;
	}

	/**
	 * 旋转退出
	 */
	public static Animation rotateOut(float centreX, float centreY) {
		// Rotation runs from 0 to 90 degrees, continuing on from where rotateIn's range ends.
		Animation rotate = new Rotate3dAnimation(0, 90, centreX, centreY);
		rotate.setDuration(animDuration);
		rotate.setFillAfter(true);
		rotate.setInterpolator(new AccelerateInterpolator());
		return rotate;
	}

	/**
	 * 随机选取一组进入/退出动画
	 */
	public static Animation[] randomPairAnimations() {
		// Index 0 takes the incoming animation and index 1 the outgoing one, matching how each
		// case pairs an "in" preset with an "out" preset.
		Animation[] animations = new Animation[2];
		// Math.random() is in [0, 1), so multiplying by 6 and truncating gives 0 to 5 with equal
		// chance. For example, 0.7 gives 4.2, then 4, which is the bottom-in/top-out pair. The
		// default branch, which would leave both slots null, is never reached.
		int r = (int) (Math.random() * 6.0);
		switch (r) {
		case 0:
			animations[0] = fadeIn();
			// Both slots receive a 0-to-1 fade.
			animations[1] = fadeInAlternate();
			break;
		case 1:
			// Both views move the same way: the new view comes in from the right while the old one
			// leaves to the left.
			animations[0] = AnimationPresets.slideInFromRight();
			animations[1] = AnimationPresets.slideOutToLeft();
			break;
		case 2:
			animations[0] = AnimationPresets.slideInFromLeft();
			animations[1] = AnimationPresets.slideOutToRight();
			break;
		case 3:
			animations[0] = AnimationPresets.slideInFromTop();
			animations[1] = AnimationPresets.slideOutToBottom();
			break;
		case 4:
			animations[0] = AnimationPresets.slideInFromBottom();
			animations[1] = AnimationPresets.slideOutToTop();
			break;
		case 5:
			// The rotation centre is half of AdConfig's scaled width and half of its scaled
			// height.
			animations[0] = AnimationPresets.rotateIn(AdConfig.scaledWidth / 2.0F,
					AdConfig.scaledHeight / 2.0F);
			animations[1] = AnimationPresets.rotateOut(AdConfig.scaledWidth / 2.0F,
					AdConfig.scaledHeight / 2.0F);
			break;
		default:
			break;
		}

		return animations;
	}
}
