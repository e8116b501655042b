/*
 * Holds process-wide constants and mutable static settings. ProjectApplication.onCreate fills the
 * channel, app, device, path and version fields, and the rest keep Java defaults until other code
 * sets them.
 */
package com.calriro.project;

/**
 * 全局变量
 */
public class foConst {
	public static boolean DEBUG;
	/**
	 * Tags naming content kinds: ad, image, text, and the two orders of image with text.
	 */
	public static final String AD = "ad";
	public static final String IMG = "img";
	public static final String TEXT = "text";
	public static final String IMG_TEXT = "img-text";
	public static final String TEXT_IMG = "text-img";
	public static String CHANNEL_NAME;
	public static String CHANNEL_ID;
	public static String CHANNEL_ID_OPEN_COUNT;
	public static long LIST_FORCE_REFRESH_TIME_NEW;
	public static long LIST_FORCE_REFRESH_TIME;
	public static long USER_FORCE_REFRESH_TIME;
	/**
	 * In milliseconds; onCreate sets it to four hours.
	 */
	public static long USER_FORCE_REFRESH_TIME_INTERVAL;
	/**
	 * 置顶的笑话ID
	 * */
	public static String[] SCORE_JOKE_KEPT;

	public static String REMOTE_VERSION;
	public static int COMMENT_SEND_MIN_TIME;
	public static String APPID;
	public static String I_POS_ID;
	public static String DEVICE_ID;// 设备id
	public static String PATH_ROOT;// 根路径
	public static String PACKAGE_NAME;// 包名
	public static int VERSION_CODE;// 版本号
	public static String VERSION_NAME;// 版本名
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	public static float SCREEN_DENSITY;
	public static int IMAGE_MAX_WIDTH;
	public static int IMAGE_MAX_HEIGHT;
	public static int IMAGE_SIZE;
	public static boolean isPlay;// 视频播放中
	public static String[] SCORE_JOKE_MARYANE;
}
