package com.belrovio.util;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 点赞等按钮的按下动画：图标放大再缩回。
 */
public class CommonAnimateUtil {
	private static final int DURATION = 200;

	public interface CommonAnimateInterface {
		void onAnimationStart(Animation animation);

		void onAnimationEnd(Animation animation);
	}

	public static void startCommAnimation(View view, final CommonAnimateInterface listener) {
		final Animation anim = new ScaleAnimation(1f, 1.5f, 1f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(DURATION);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
		listener.onAnimationStart(anim);
		// 结束按时长由主线程回报，不依赖视图是否真被绘制
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				listener.onAnimationEnd(anim);
			}
		}, DURATION * 2);
	}
}
