package com.calriro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the main looper while the app's worker threads talk to the server, and reads the screen. */
public final class AppDriver {
	private AppDriver() {
	}

	/**
	 * Runs posted work and advances the clock by ms in small steps, letting worker threads finish.
	 */
	public static void run(Activity activity, long ms) {
		for (long t = 0; t < ms; t += 50) {
			step(activity, 50);
			sleep(5);
		}
	}

	/** Steps the main looper until the condition holds, at most timeoutMs of real time. */
	public static boolean waitFor(Activity activity, BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step(activity, 20);
			if (condition.getAsBoolean()) {
				return true;
			}
			sleep(20);
		}
		return false;
	}

	private static void step(Activity activity, long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle(activity.getWindow().getDecorView());
	}

	/**
	 * Robolectric runs a view animation without drawing, so a view removed with an exit animation
	 * stays among its parent's disappearing children once the animation is over, and a scroll
	 * animation (a pager turning its page) never moves; a display's next frame would drop the one
	 * and move the other, as this does.
	 */
	private static void settle(View view) {
		view.computeScroll();
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) view;
		try {
			Field field = ViewGroup.class.getDeclaredField("mDisappearingChildren");
			field.setAccessible(true);
			List<?> gone = (List<?>) field.get(group);
			if (gone != null) {
				Method finish = ViewGroup.class.getDeclaredMethod("finishAnimatingView", View.class, Animation.class);
				finish.setAccessible(true);
				for (Object child : new ArrayList<Object>(gone)) {
					if (((View) child).getAnimation() == null) {
						finish.invoke(group, child, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			settle(group.getChildAt(i));
		}
	}

	/** The texts of the shown TextViews, in layout order. */
	public static List<String> visibleTexts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	public static List<String> visibleTexts(Activity activity) {
		return visibleTexts(activity.getWindow().getDecorView());
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				out.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
