/*
 * Sets up process-wide state when the application starts and exposes it through static fields.
 * This covers the channel and build values in foConst, the SQLite provider, the HTTP task
 * executor, the image loader and its display options, the current user and a network change
 * receiver. onCreate must run before anything reads these fields, and getInstance throws until it
 * has. Pending crash reports are sent thirty seconds after start.
 */
package com.calriro.project;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.belrovio.dataprovider.sqllitedataprovider.SqlLiteDataProvider;
import com.belrovio.util.CommTool;
import com.belrovio.util.CrashHandler;
import com.belrovio.util.DLog;
import com.belrovio.util.FileUtil;
import com.belrovio.util.NotificationManagerUtil;
import com.belrovio.util.StringUtils;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.db.CommSqlHelper;
import com.calriro.KLMaHua.user.User;
import com.calriro.KLMaHua.user.UserUtil;
import com.calriro.receiver.ConnectionChangeReceiver;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskExecutor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 应用程序Application类，通常单例提供工作线程执行多并发任务的线程池，管理内存缓存的全局变量，保存用户的状态信息的变量。<br>
 * 自定义的Application可通过Manifest.xml配置到全局
 * 
 * {@link Application}
 */
public class ProjectApplication extends Application {
	public static SqlLiteDataProvider Project_SQLLiteProvider;// 数据库操作类
	/**
	 * 图片下载选项
	 */
	public static DisplayImageOptions pic_options, user_options;// 图片的加载选项，包括设置加载显示的图片，设置缓存策略
	public static HAHttpTaskExecutor httpTaskExecutor;// 全局Http线程处理
	public static FragmentActivity mainActivity;
	public static String isVisibleToUserPath = null;
	private static User user;
	public static Context mContext;
	private static ProjectApplication ProjectInstance;
	private ConnectionChangeReceiver networkStateReceiver;

	/**
	 * Never returns null. Without a stored user it returns a fresh empty User on each call; that
	 * object is not stored, so changes made to it are lost.
	 */
	public static User getCurrentUser() {
		return user == null ? new User() : user;
	}

	/**
	 * 设置用户。
	 * 
	 * @param user
	 */
	public static void setUser(User user) {
		ProjectApplication.user = user;
	}

	/**
	 * Set only in onCreate; calling this earlier throws instead of returning null.
	 */
	public static ProjectApplication getInstance() {
		if (ProjectInstance == null) {
			throw new RuntimeException(
					"ProjectApplication has not initialed but how could you call me!!");
		}
		return ProjectInstance;
	}

	/**
	 * 1.全局变量都在这里初始化 <br>
	 * 2.全局异常处理类 <br>
	 * {@link CrashHandler}
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		ProjectInstance = this;
		mContext = getApplicationContext();
		foConst.DEBUG = false;
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// The channel meta-data is tried as a string first. Android stores a purely numeric
			// value as a number, so getString yields null and the value is read again as an int.
			// Channel 12 gives CHANNEL_ID channel_12 and CHANNEL_ID_OPEN_COUNT
			// channel_12_open_count.
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if (channel == null) {
				channel = String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));
			}
			DLog.d(ProjectApplication.class.getName(), "channel_" + channel);
			foConst.CHANNEL_NAME = channel;
			foConst.CHANNEL_ID = "channel_" + channel;
			foConst.CHANNEL_ID_OPEN_COUNT = foConst.CHANNEL_ID + "_open_count";
		} catch (PackageManager.NameNotFoundException e) {
			try {
				String channel = String.valueOf(appInfo.metaData.getInt("UMENG_CHANNEL"));
				DLog.d(ProjectApplication.class.getName(), "channel_" + channel);
				foConst.CHANNEL_NAME = channel;
				foConst.CHANNEL_ID = "channel_" + channel;
				foConst.CHANNEL_ID_OPEN_COUNT = foConst.CHANNEL_ID
						+ "_open_count";
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// The crash handler is initialised here and asked to report errors at the end of onCreate.
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		CommTool.initSystem(this);
		{
			foConst.APPID = "YOUR_APP_ID";
			foConst.I_POS_ID = "YOUR_AD_POSITION_ID";
			foConst.DEVICE_ID = CommTool.telPhoneDevice;// 设备id
			// The API root can be overridden with the klmh.path_root system property; otherwise
			// the default given here is used.
			foConst.PATH_ROOT = System.getProperty("klmh.path_root", "http://api.jokes.example/app");
			foConst.PACKAGE_NAME = getInfo().packageName;
			foConst.VERSION_CODE = getInfo().versionCode;
			foConst.VERSION_NAME = getInfo().versionName;
			// 4 * 60 * 60 * 1000 = 14,400,000 ms, which is four hours.
			foConst.USER_FORCE_REFRESH_TIME_INTERVAL = 4 * 60 * 60 * 1000;// 强制刷新时间
			// Data from an older install lives in an external storage directory named by the MD5
			// of the package name. When it exists, it is deleted and the download table is dropped
			// and created again; otherwise the database is just opened.
			String oldVersionPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ StringUtils.md5(getInfo().packageName);
			if (FileUtil.isFileExist(oldVersionPath)) {
				Utility.recursionDeleteFile(new File(oldVersionPath)); // 删除旧版本数据
				// Both branches open main.db at schema version 3; only this one resets the
				// download table.
				Project_SQLLiteProvider = new SqlLiteDataProvider(
						new CommSqlHelper(mContext, "main.db",
								null, 3));
				Project_SQLLiteProvider
						.executeUpdate(ProjectConst.kDropDownloadTable());
				Project_SQLLiteProvider
						.executeUpdate(ProjectConst.kCreateDownloadTable());
			} else {
				Project_SQLLiteProvider = new SqlLiteDataProvider(
						new CommSqlHelper(mContext, "main.db",
								null, 3));
			}

		}

		httpTaskExecutor = new HAHttpTaskExecutor(2);// 设置任务并发数，最多同时下载或上传几个。
		{
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter
					.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			networkStateReceiver = new ConnectionChangeReceiver();
			// Registered for connectivity changes for the life of the process; onTerminate
			// unregisters it.
			registerReceiver(networkStateReceiver, localIntentFilter); // 注册一个接收者
		}

		ProjectApplication.initImageLoader(getApplicationContext());
		AccountStorage.getInstance().load(mContext);
		user = UserUtil.getUser();
		// Both option sets cache on disk but not in memory and honour EXIF orientation. They
		// differ only in the images shown while loading and for an empty URI.
		user_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.user_avatar)// 设置加载中显示的图片
				.showImageForEmptyUri(R.drawable.user_avatar)// 设置uri为null或错误等情况的显示图片，包括加载网络图片为空的处理
				.showImageOnFail(R.drawable.ic_error)// 设置加载失败显示的图片
				.cacheInMemory(false)
				// 是否加载到缓存
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();// 根据构建器对象创建一个DisplayImageOption对象
		pic_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)// 设置加载中显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)// 设置uri为null或错误等情况的显示图片，包括加载网络图片为空的处理
				.showImageOnFail(R.drawable.ic_error)// 设置加载失败显示的图片
				.cacheInMemory(false)
				// 是否加载到缓存
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();// 根据构建器对象创建一个DisplayImageOption对象
		NotificationManagerUtil.getInstance().init(getApplicationContext());
		final CrashHandler cr = crashHandler;
		// The Handler is created on the main thread in onCreate, so the report runs there after
		// 30000 ms.
		new Handler().postDelayed(new Runnable() {
			// 延迟上报异常
			@Override
			public void run() {
				cr.reportError();
			}
		}, 30000);
	}

	/**
	 * Returns null if the package manager cannot find this package.
	 */
	private PackageInfo getInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return info;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// A failure to unregister is only logged.
		try {
			unregisterReceiver(networkStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses three loader threads at one below normal priority and a 50 MB disk cache (52,428,800
	 * bytes) with MD5-hashed file names. Tasks run in first-in first-out order, and only one size
	 * of each image is kept in memory.
	 */
	public static void initImageLoader(Context context) {

		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 50 Mb
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
