package com.calriro.project;

import android.database.DatabaseUtils;

import com.belrovio.util.CommTool;

import java.io.File;

/**
 * 项目常量：接口地址、本地文件路径、下载表的 SQL。
 * <p>
 * 接口地址在本类第一次被使用时由 foConst.PATH_ROOT 算出。ProjectApplication.onCreate 先设置
 * PATH_ROOT，之后才第一次用到本类（在它之前运行的 DLog、CrashHandler.init、CommTool.initSystem
 * 都不碰本类），所以这里的地址总是对应设好的 PATH_ROOT；此后改 PATH_ROOT 不影响已算出的地址。
 * 文件路径在本应用的文件夹下（CommTool.getAppFolder），与 PATH_ROOT 无关。
 */
public class ProjectConst {
	private static final String ROOT = foConst.PATH_ROOT;

	// 登录与账号
	public static final String JOKE_XAUTH = ROOT + "/xauth/login";
	public static final String JOKE_XAUTH_CONNECTTOKEN = ROOT + "/xauth/connect";
	public static final String JOKE_XAUTH_USERINFO = ROOT + "/xauth/connect_nick";
	// 笑话列表（也用作列表类型与缓存键）
	public static final String PATH_JOKE_HOT = ROOT + "/jokes/hot";
	public static final String PATH_JOKE_HOTNEW = ROOT + "/jokes/hotnew";
	public static final String PATH_JOKE_LATEST = ROOT + "/jokes/latest";
	public static final String PATH_JOKE_PIC = ROOT + "/jokes/pic";
	public static final String PATH_JOKE_TEXT = ROOT + "/jokes/text";
	public static final String PATH_JOKE_GIF = ROOT + "/jokes/gif";
	public static final String PATH_JOKE_GODCOMMENT = ROOT + "/jokes/godcomment";
	// 单条笑话
	public static final String JOKE_UPORDOWN = ROOT + "/joke/upordown";
	public static final String PATH_JOKE_SHOW = ROOT + "/joke/show";
	public static final String PATH_JOKE_ADDCOMMENT = ROOT + "/joke/addcomment";
	public static final String PATH_JOKE_UPCOMMENT = ROOT + "/joke/upcomment";
	public static final String PATH_JOKE_PUBLISH = ROOT + "/joke/publish";
	public static final String PATH_JOKE_AUDIT = ROOT + "/joke/audit";
	public static final String PATH_JOKE_AUDITER_APPLY = ROOT + "/joke/auditer_apply";
	public static final String PATH_JOKE_KEPT = ROOT + "/joke/kept";
	public static final String PATH_JOKE_MARYANE = ROOT + "/joke/maryane";
	public static final String PATH_JOKE_AD_STATS = ROOT + "/joke/ad_stats";
	public static final String PATH_JOKE_DOWNLOAD = ROOT + "/joke/download";
	public static final String PATH_JOKE_SILIMARIMAGE = ROOT + "/joke/similar_image";
	// 用户
	public static final String PATH_JOKE_USER_HOME = ROOT + "/user/home";
	public static final String PATH_JOKE_USER_INFO = ROOT + "/user/info";
	public static final String PATH_JOKE_USER_JOKES = ROOT + "/user/jokes";
	public static final String PATH_JOKE_USER_SPACE = ROOT + "/user/space";
	public static final String PATH_JOKE_USER_MODIFY_QQNUM = ROOT + "/user/modify_qq";
	public static final String PATH_JOKE_USER_MODIFY_MOBILEPHONE = ROOT + "/user/modify_phone";
	public static final String PATH_JOKE_USER_MODIFY_AVATARFORUSER = ROOT + "/user/modify_avatar";
	public static final String PATH_JOKE_CHECK_IN = ROOT + "/user/checkin";
	public static final String PATH_JOKE_CHECK_IN_STATUS = ROOT + "/user/checkin_status";
	public static final String PATH_JOKE_MY_FEED = ROOT + "/user/feed";
	public static final String PATH_JOKE_MY_AT = ROOT + "/user/at";
	public static final String PATH_JOKE_MY_TASK = ROOT + "/user/task";
	// 关于
	public static final String PATH_JOKE_ABOUT_HELP = ROOT + "/about/help";
	public static final String PATH_JOKE_ABOUT_USERAGEEMENT = ROOT + "/about/agreement";
	// 礼品
	public static final String PATH_JOKE_GIFT_SHOW = ROOT + "/gift/show";
	public static final String PATH_GIFT_EXCHANGE_GIFT = ROOT + "/gift/exchange";
	public static final String PATH_GIFT_USER_GIFT = ROOT + "/gift/user_gift";
	// 配置、评论、反馈、分享、礼品列表
	public static final String PATH_COMMENT_CONFIG = ROOT + "/comment/config";
	public static final String PATH_COMMENT_COMMENTS = ROOT + "/comment/comments";
	public static final String PATH_COMMENT_FEEDBACK = ROOT + "/comment/feedback";
	public static final String PATH_COMMENT_SHARE = ROOT + "/comment/share";
	public static final String PATH_COMMENT_GIFTS = ROOT + "/comment/gifts";
	public static final String PATH_COMMON_VERSION = ROOT + "/common/version";
	// 推送绑定
	public static final String PATH_BD_PUSH_BIND = ROOT + "/push/bind";
	public static final String PATH_BD_PUSH_UNBIND = ROOT + "/push/unbind";

	private static final String kDownloadTaskTable = "DownloadTaskTable";

	/**
	 * 离线笑话包解压后的文件夹。
	 */
	public static String kPathJokeFolder(String md5) {
		return CommTool.getAppFolder("jokes") + File.separator + md5;
	}

	/**
	 * 离线笑话包的 zip，在其文件夹内：jokes/md5/md5.zip。
	 */
	public static String kPathDownloadZipFile(String md5) {
		return kPathJokeFolder(md5) + File.separator + md5 + ".zip";
	}

	/**
	 * 下载的文件（新版本安装包）。
	 */
	public static String kPathDownloadFile(String md5) {
		return CommTool.getDownloadFolder() + File.separator + md5;
	}

	/**
	 * 广告应用的安装包。
	 */
	public static String kPathDownloadApkFile(String md5) {
		return CommTool.getAppFolder("apk") + File.separator + md5 + ".apk";
	}

	/**
	 * 不放在内存里的 HTTP 响应的临时文件（文件夹已存在）。
	 */
	public static String kPathDealFilePath(String md5) {
		return CommTool.getAppFolder("temp") + File.separator + md5;
	}

	/**
	 * 列名须与 kInsertDownloadTable 及 JokeDownloadModel 的 SQL 一致。
	 */
	public static String kCreateDownloadTable() {
		return "CREATE TABLE IF NOT EXISTS " + kDownloadTaskTable
				+ "(ID INTEGER PRIMARY KEY AUTOINCREMENT,IdInServer text,Title text,Date text,"
				+ "FolderName text,FileName text,Size mediumint,Total mediumint,URL text,"
				+ "Offset bigint,Length bigint,State smallint,UpdateTime bigint,CreateTime bigint)";
	}

	public static String kDropDownloadTable() {
		return "DROP TABLE IF EXISTS " + kDownloadTaskTable;
	}

	/**
	 * 插入一条下载记录；已有同一 IdInServer 的记录时什么也不做。executeUpdate 只收一条 SQL，
	 * 所以文本值经 DatabaseUtils.sqlEscapeString 转义后写入。
	 */
	public static String kInsertDownloadTable(String IdInServer, String Title, String Date,
			String FolderName, String FileName, int Size, int Total, String URL, long Offset,
			long Length, int State, long UpdateTime, long CreateTime) {
		return "INSERT INTO " + kDownloadTaskTable
				+ "(IdInServer,Title,Date,FolderName,FileName,Size,Total,URL,Offset,Length,State,UpdateTime,CreateTime)"
				+ " SELECT " + q(IdInServer) + "," + q(Title) + "," + q(Date) + "," + q(FolderName)
				+ "," + q(FileName) + "," + Size + "," + Total + "," + q(URL) + "," + Offset + ","
				+ Length + "," + State + "," + UpdateTime + "," + CreateTime
				+ " WHERE NOT EXISTS(SELECT 1 FROM " + kDownloadTaskTable + " WHERE IdInServer="
				+ q(IdInServer) + ")";
	}

	private static String q(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
}
