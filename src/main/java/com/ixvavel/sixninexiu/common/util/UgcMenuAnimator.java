/*
 * Runs 200 ms property animations for the publish menu: rotating the add icon and sliding items up
 * or back down. slideOut never changes visibility; only slideIn hides an item, when its slide
 * ends.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/**
 * 个人主页右下角发布菜单的动画：“+”按钮转成“×”，菜单项从按钮处向上展开，收起时退回按钮处并隐藏
 */
public class UgcMenuAnimator {

	private static final long DURATION = 200;

	/** “+”转 45 度成“×”，菜单已展开 */
	public static void rotateOpen(ImageView addIcon) {
		addIcon.animate().rotation(45f).setDuration(DURATION).start();
	}

	/** 转回“+”，菜单已收起 */
	public static void rotateClose(ImageView addIcon) {
		addIcon.animate().rotation(0f).setDuration(DURATION).start();
	}

	/** 菜单项从按钮处向上移出 distance 像素 */
	public static void slideOut(View item, float distance) {
		// The listener is cleared before cancel, because cancelling a running slideIn would
		// otherwise fire its end listener and hide this item as it slides out.
		item.animate().setListener(null).cancel();
		// Always starts from the button's position, whatever point an interrupted animation had
		// reached.
		item.setTranslationY(0f);
		item.animate().translationY(-distance).setDuration(DURATION).start();
	}

	/** 菜单项从 distance 像素高处退回按钮处，结束后隐藏 */
	public static void slideIn(final View item, float distance) {
		// Same clearing as in slideOut, so a stale end listener cannot hide the item twice or at
		// the wrong time.
		item.animate().setListener(null).cancel();
		item.setTranslationY(-distance);
		item.animate().translationY(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The listener stays on the view's animator unless removed, and a later animation
				// would run it again.
				item.animate().setListener(null);
				item.setVisibility(View.GONE);
			}
		}).start();
	}
}
