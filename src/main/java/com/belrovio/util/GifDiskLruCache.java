/*
 * Fetches GIFs over HTTP, keeps their bytes in the ImageLoader disk cache under the MD5 name of
 * the URL, and reports progress and completion by posting a GifModel to HANotificationCenter under
 * the name "<gifurl>_progress". ShowGifView(JokesModel) checks the disk cache first: on a hit it
 * posts a finished GifModel straight away, and on a miss it creates a GifModel and calls
 * downloadGif. downloadGif hands the task to the shared GifDownloadProvider executor, and the
 * HAHttpTask callbacks then update the same model. A successful download is written back to the
 * disk cache, so the next ShowGifView call for that URL is served from disk.
 */
package com.belrovio.util;

import android.graphics.Movie;
import android.widget.Toast;

import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.customview.GifView;
import com.calriro.project.ProjectApplication;
import com.pelviren.HoneyAntExt.HAUtil.HANotificationCenter;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskExecutor;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GifDiskLruCache {
	/**
	 * State of one GIF download, which also listens to its own task. The same object is the
	 * payload of every "<gifurl>_progress" post, so listeners read progressNum, receivedLen,
	 * allLen and inputStream from it. Set gifurl before calling downloadGif or updateSuccess,
	 * because it is both the task flag and the notification name.
	 */
	public static class GifModel implements HAHttpTaskObserver.HAHttpTaskListener, HAHttpTask.HAHttpTaskRequestListener,
			HAHttpTask.HAHttpTaskProgressListener {
		public String gifurl;
		public long allLen = 0;
		public long receivedLen = 0;
		public float progressNum = 0;// 进度数字
		public ByteArrayInputStream inputStream;// 下载GIF后 保存在ByteArray里面
		/**
		 * Bytes received since the last progress post; it is reset to 0 after each post, so a long
		 * download posts about once per 100 KiB.
		 */
		private int alreadyRecRec = 0;

		/**
		 * Only receivedLen and the stream are cleared; allLen and progressNum keep their last
		 * values.
		 */
		public void destroy() {
			receivedLen = 0;
			inputStream = null;
		}

		/**
		 * Posts without downloading anything; the caller fills in inputStream and progressNum
		 * before calling it.
		 */
		public void updateSuccess() {
			HANotificationCenter.getInstance().postNotification(gifurl + "_progress", this);
		}

		public void downloadGif() {
			HAHttpTask task = new HAHttpTask();
			task.request.url = gifurl;
			task.flag = gifurl;
			task.requestListner = this;
			task.progressListner = this;
			// The observer is keyed by the URL so that this model gets the callbacks of the task
			// whose flag is that URL; cancelTaskByIdentify is then called with the same URL before
			// the new task is executed.
			HAHttpTaskObserver.getInstance().addTaskObserver(this, task.flag);
			GifDownloadProvider.getInstance().cancelTaskByIdentify(gifurl);
			GifDownloadProvider.getInstance().executeTask(task);
		}

		public void onReceiveResponseHeaders(HAHttpTask task, HashMap<String, String> headers) {

		}

		public void onReceiveContentLength(HAHttpTask task, long length) {
			allLen = length;
			// Restarts the count for each response, so progress is measured against this
			// response's length only.
			receivedLen = 0;
			DLog.i("onReceiveContentLength-->", allLen + "");
		}

		public void onReceiveData(HAHttpTask task, byte[] data) {

		}

		public void onSendBytes(HAHttpTask task, long length) {

		}

		public void onReceiveBytes(HAHttpTask task, long length) {
			receivedLen += length;
			alreadyRecRec += length;
			if (allLen > 0) {
				// Percent is rounded to a whole number and stored as a fraction, e.g. 51200 of
				// 204800 bytes gives 25.0, then 25, then 0.25. It is left unchanged when the
				// length is unknown (0 or less).
				progressNum = Math.round(receivedLen * 100.0 / allLen) / 100.0f;
			}
			/*
			 * 累计超过100k或下载完成时 发送一次广播
			 */
			if (alreadyRecRec > 100 * 1024|| progressNum==1.0){
				alreadyRecRec = 0;
				HANotificationCenter.getInstance().postNotification(gifurl + "_progress", this);
			}
			// The ratio is a double division, so allLen of 0 logs Infinity or NaN instead of
			// throwing.
			DLog.i("bytes-->", task.flag + "-->" + String.valueOf(receivedLen) + "   " + String.valueOf(allLen) + "  " + (receivedLen * 1.0 / allLen));
		}

		public void onHttpTaskAdded(HAHttpTask task) {

		}

		public void onHttpTaskStarted(HAHttpTask task) {

		}

		public void onHttpTaskSucceeded(HAHttpTask task) {
			try {
				byte[] data = (byte[]) task.response.data;
				// Two separate streams over the same bytes: the disk cache save reads one to its
				// end, and the one kept on the model stays unread for listeners.
				inputStream = new ByteArrayInputStream(data);
				String md5Gifurl = new Md5FileNameGenerator().generate(gifurl);
				ImageLoader.getInstance().getDiskCache().save(md5Gifurl, new ByteArrayInputStream(data), null);

				/**
				 * 下载成功后 发广播
				 */
				HANotificationCenter.getInstance().postNotification(gifurl + "_progress", this);
			} catch (Exception e) {
				// If the response data is not a byte[], or the save throws, nothing is posted, so
				// listeners never see completion for this URL.
				e.printStackTrace();
			}

		}

		public void onHttpTaskCanceled(HAHttpTask task) {

		}

		public void onHttpTaskFailed(HAHttpTask task) {
			// On failure a toast is shown, but no progress notification is posted.
			Toast.makeText(ProjectApplication.mainActivity, "网络连接异常！", Toast.LENGTH_SHORT).show();
		}

		public void onHttpTaskFinished(HAHttpTask task) {

		}

	}

	private List<String> gif_urls = new ArrayList();

	public void clearCache() {
		gif_urls.clear();
	}

	private static volatile GifDiskLruCache instance;

	public static GifDiskLruCache getInstanse() {
		if (instance == null) {
			// Double-checked locking: the volatile field lets threads that skip the lock see a
			// fully built instance. The lock is ImageLoader's class object, which other code may
			// also lock.
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new GifDiskLruCache();
				}
			}
		}
		return instance;
	}

	/**
	 * A single executor shared by all GIF downloads, which caps how many run at once.
	 */
	public static class GifDownloadProvider extends HAHttpTaskExecutor {
		private static GifDownloadProvider instance = null;

		public static synchronized GifDownloadProvider getInstance() {
			// More than 2 cores gives 2 threads, otherwise 1. The size is fixed by whichever call
			// creates the instance.
			int cpuCnt = CommTool.getNumCores();
			if (null == instance) {
				if (cpuCnt > 2) {
					instance = new GifDownloadProvider(2);
				} else {
					instance = new GifDownloadProvider(1);
				}
			}
			return instance;
		}

		protected GifDownloadProvider(int poolSize) {
			super(poolSize);
		}
	}

	/**
	 * Reads the whole cached file into memory.
	 */
	public static byte[] getBytes(File file) {
		return FileUtil.File2byte(file);
	}

	/*
	 * 显示GIF gifurl：需要显示的GIF图地址 gifView :你需要显示在哪个GIfView上
	 * 仅从本地缓存加载，本地无缓存时不做处理
	 */

	public void ShowGifView(String gifurl, GifView gifView) {
		// Reads the cache only: on a miss, or if decoding throws, the view is left as it was and
		// nothing is downloaded.
		String md5Gifurl = new Md5FileNameGenerator().generate(gifurl);

		File file = ImageLoader.getInstance().getDiskCache().get(md5Gifurl);
		// 本地有此网址
		if (file != null) {
			try {
				byte[] data = getBytes(file);
				Movie movie = Movie.decodeByteArray(data, 0, data.length);
				gifView.setMovie(movie);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void ShowGifView(JokeListModel.JokesModel jsonModel) {
		// A null model, info or URL returns quietly, without downloading or posting.
		if (jsonModel == null || jsonModel.jokeInfoModel == null) return;
		String gifurl = jsonModel.jokeInfoModel.bigImgUrl;
		if (gifurl == null) return;

		String md5Gifurl = new Md5FileNameGenerator().generate(gifurl);

		File file = ImageLoader.getInstance().getDiskCache().get(md5Gifurl);
		// Falls back to the raw URL as the cache key when the MD5 name is not found.
		if (file == null) {
			file = ImageLoader.getInstance().getDiskCache().get(gifurl);
		}
		// 本地有此网址
		if (file != null) {
			try {
				byte[] data = getBytes(file);
				// downgif is set to 2 before the post, so listeners reacting to it see the updated
				// value.
				jsonModel.jokeInfoModel.downgif = 2;
				GifModel downloadGifModel = new GifModel();
				downloadGifModel.progressNum = 1.0f;
				downloadGifModel.gifurl = gifurl;
				downloadGifModel.inputStream = new ByteArrayInputStream(data);
				downloadGifModel.updateSuccess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 本地无缓存
		else {
			GifModel downloadGifModel = new GifModel();
			downloadGifModel.allLen = 0;
			downloadGifModel.receivedLen = 0;
			downloadGifModel.gifurl = gifurl;
			// On a miss the result arrives later through the "<gifurl>_progress" notifications;
			// downgif is not changed on this path.
			downloadGifModel.downloadGif();
		}
	}

	/**
	 * 显示成功的回调函数
	 */
	public interface AfterShowSuccessInterface {
		public void afterSuccess(GifView gifView, String url);
	}
}
