/*
 * Static settings shared by the framework; until foApplication.onCreate runs, the paths and
 * VERSION_NAME are null and SCREEN_WIDTH is 0.
 */
package com.fo.export;

/**
 * 框架全局配置。foApplication.onCreate 在子类代码之前填写路径、屏幕和版本信息。
 */
public class foConst {
	public static boolean DEBUG;
	public static String PATH_ROOT;// 外部存储上的数据根目录
	public static String WEBIMAGE_PATH;// 网络图片缓存目录
	public static int WEBIMAGE_MAX = 500;// 缓存文件数超过它就删最旧的
	public static float SCREEN_DENSITY = 1.0f;
	public static int SCREEN_WIDTH;
	public static String VERSION_NAME;
}
