package com.calriro.customview;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;

/**
 * 换肤取值: the look of the current skin (AccountStorage.skinId, 0 day, otherwise night). The
 * *Color/*Background getters used for setBackgroundResource return resource ids; the text
 * colour getters return ARGB values.
 */
public class UIHelper {

	private static boolean isDay() {
		return AccountStorage.getInstance().skinId == 0;
	}

	private static int color(int day, int night) {
		Resources res = ProjectApplication.mContext.getResources();
		return res.getColor(isDay() ? day : night);
	}

	/** Alpha of touchable views: dimmed at night. */
	public static float getTouchAlpha() {
		return isDay() ? 1.0f : 0.5f;
	}

	public static int getDefaultBgColor() {
		return isDay() ? R.color.sys_default_bg_color : R.color.sys_default_bg_color_black;
	}

	public static int getTitleBackground() {
		return isDay() ? R.color.sys_default_color : R.color.sys_default_color_black;
	}

	public static int getTitleHeaderTextColor() {
		return color(R.color.white, R.color.sys_default_text_color_black);
	}

	public static int getDefaultTextViewColor() {
		return color(R.color.color_list_title, R.color.color_list_title_black);
	}

	public static int getDefaultLayoutColor() {
		return isDay() ? R.color.white : R.color.color_action_top_black;
	}

	public static int getLayoutSplitColor() {
		return isDay() ? R.color.color_comment_stroke : R.color.color_comment_stroke_black;
	}

	public static int getEditTextBgColor() {
		return isDay() ? R.color.sys_edit_bg_color : R.color.sys_edit_bg_color_black;
	}

	public static int getEditTextColor() {
		return color(R.color.sys_edit_color, R.color.sys_edit_color_black);
	}

	public static int getEditTextHintColor() {
		return color(R.color.edit_text_hint_color, R.color.edit_text_hint_color_black);
	}

	public static int getListItemBackground() {
		return isDay() ? R.color.white : R.color.transparent;
	}

	public static int getListViewBgColor() {
		return isDay() ? R.color.sys_default_bg_color : R.color.sys_default_bg_color_black;
	}

	public static Drawable getListDevider() {
		return new ColorDrawable(color(R.color.color_comment_stroke, R.color.color_comment_stroke_black));
	}

	public static int getUnderLineIndecatorColor() {
		return isDay() ? R.color.sys_tab_bg_color : R.color.sys_tab_bg_color_black;
	}
}
