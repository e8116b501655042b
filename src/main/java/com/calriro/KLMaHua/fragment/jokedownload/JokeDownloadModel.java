/*
 * Fetches a paged list of downloadable joke packages from the server and manages the resumable
 * download, unzip and local record of each package. The outer model builds a signed GET request,
 * parses the reply's "list" into JokeDownloadInfo items and decides from nextPage whether another
 * page can be pulled. Each JokeDownloadInfo runs its own HTTP task on a shared executor, buffers
 * received chunks and appends them to a zip file, keeps State and Offset in its DownloadTaskTable
 * row, and broadcasts state changes with its id. A complete zip is unzipped on a worker thread,
 * and the result comes back through unzipHandler to finish or fail the item. Opening an item
 * pushes a viewer fragment through the static FragmentManager, which must be set first.
 */
package com.calriro.KLMaHua.fragment.jokedownload;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.DateUtil;
import com.belrovio.util.FileUtil;
import com.belrovio.util.StringUtils;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.R;
import com.calriro.customview.slideview.SlideView;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskExecutor;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDownloadModel extends HAPullListModel {

	public static String TAG = JokeDownloadModel.class.getName();

	/**
	 * State codes written to the State column of DownloadTaskTable and sent as the STATE extra of
	 * each broadcast.
	 */
	public static final int DownloadTaskStateInit = 0;
	public static final int DownloadTaskStateWaiting = 1;
	public static final int DownloadTaskStateRunning = 2;
	public static final int DownloadTaskStatePause = 3;
	public static final int DownloadTaskStateFinished = 4;
	public static final int DownloadTaskStateViewed = 5;
	public static final int DownloadTaskStateError = 6;
	public static final int DownloadTaskStateUnzip = 7;
	public static final int DownloadTaskStateErrorNoSdCard = 8;

	/** 下载状态变化广播的action及附带字段 */
	public static final String RESUMING_DOWNLOAD_NOTIFICATION = "RESUMING_DOWN";
	/**
	 * ID carries the item's server id as a String; STATE carries the int state code.
	 */
	public static final String RESUMING_DOWNLOAD_ID = "ID";
	public static final String RESUMING_DOWNLOAD_STATE = "STATE";

	/** 缓存的已接收数据超过该大小时写入文件 */
	public static int maxLen = 50 * 1024;

	private static JokeDownloadModel instance = null;

	/**
	 * Lazily created under the class lock; JokeDownloadViewFragment also builds its own instance
	 * with new, so this instance is not the only one.
	 */
	public static synchronized JokeDownloadModel getInstance() {
		if (instance == null) {
			instance = new JokeDownloadModel();
		}
		return instance;
	}

	/**
	 * Page token from the last list response; it is set to null once a request has been built, and
	 * canPullUp treats "0" as the last page.
	 */
	public String nextPage;
	public String date;
	public String type;
	public int page;
	/**
	 * Set to 0 by didPullDown and 1 by didPullUp; nothing in this file reads it.
	 */
	public int requestDirection;

	private boolean isMyDownload = false;

	public void setMyDownload(boolean isMyDownload) {
		this.isMyDownload = isMyDownload;
	}
	
	/**
	 * Static, so it is shared by every model instance and read by JokeDownloadInfo.BaseOpen;
	 * onDestroy sets it back to null.
	 */
	private static FragmentManager fragmentManager;
	
	public void setFragmentManager(FragmentManager manage) {
		JokeDownloadModel.fragmentManager = manage;
	}
	
	//显示下载的列表的fragment的管理类
	public  static FragmentManager getSupportFragmentManager() {
		return fragmentManager;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	
	/**
	 * One downloadable package, acting as its own pre and post plugin, request and progress
	 * listener, canceler and observer block for its HTTP task.
	 */
	public static class JokeDownloadInfo extends HAModel implements
			HAHttpTaskPrePlugin, HAHttpTaskPostPlugin,
			HAHttpTask.HAHttpTaskRequestListener,
			HAHttpTask.HAHttpTaskProgressListener,
			HAHttpTaskObserver.HAHttpTaskBlock {

		public SlideView slideView;

		public String id;
		public String title;
		public String date;
		public String file_url;
		public String file_size;
		public String file_name;
		public String folderName;
		/**
		 * total is the item count reported by the server, length the expected zip size in bytes,
		 * offset the number of bytes already written to the zip, progress a percentage.
		 */
		public int total;
		public long length;
		public long offset;
		public int state;
		public int progress;

		/**
		 * receivedLen counts bytes received so far, starting from the resume offset; receiveList
		 * holds chunks not yet written; receiveDataLen counts bytes received since the last write.
		 */
		public long receivedLen = 0;
		public List<byte[]> receiveList = new ArrayList<byte[]>();
		public long receiveDataLen = 0L;

		public String jokeZipFilePath = "";

		private HAHttpTask task = null;

		/**
		 * The no-argument Handler binds to the Looper of the thread that builds the item, so unzip
		 * results are handled on that thread; 2 is success and 3 is failure.
		 */
		private Handler unzipHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					// 解压成功：更新状态到UI进程和数据库
					state = DownloadTaskStateFinished;
					recordState();
					// 删除zip文件
					Utility.recursionDeleteFile(new File(jokeZipFilePath));
					sendBroadcast();

					break;
				case 3:
					// 解压失败：重置进度并删除zip文件
					offset = 0;
					state = DownloadTaskStateError;
					recordStateAndOffset();
					Utility.recursionDeleteFile(new File(jokeZipFilePath));
					sendBroadcast();
					break;
				default:
					break;
				}
			}
		};

		/**
		 * A running download is paused first, which cancels the task and stores Pause, and only
		 * then are the buffer and task dropped.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();

			if (state == DownloadTaskStateRunning) {
				pauseDownload();
			}
			receiveList = null;
			task = null;
			if (slideView != null) {
				slideView.onDestroy();
			}

		}

		/**
		 * Builds a fresh item from one list entry. The folder comes from the md5 of file_name, so
		 * entries that share a file name share a folder. The title joins the name and size with
		 * three spaces, for example "a.zip   2M".
		 */
		public void parseJson(JSONObject json) {
			if (json != null) {
				id = json.optString("id");

				file_name = json.optString("file_name");
				date = DateUtil.getStrFromDate(new Date(), "yyyyMMdd");
				file_url = json.optString("file_url");
				folderName = ProjectConst.kPathJokeFolder(StringUtils
						.md5(file_name));
				file_size = json.optString("file_size");
				title = file_name + "   " + file_size;
				total = json.optInt("total");
				progress = 0;
				offset = 0;
				length = json.optInt("total_size");
				state = DownloadTaskStateInit;
			}
		}

		/**
		 * Restores an item from a stored row. Numeric columns go through Integer.valueOf, so a
		 * missing or non-numeric value throws NumberFormatException. progress = offset*100/length,
		 * for example 25000*100/100000 = 25, and a zero length throws ArithmeticException.
		 */
		public void parseData(Map<String, String> mapRes) {
			if (mapRes != null) {
				id = mapRes.get("idinserver");
				title = mapRes.get("title");
				state = Integer.valueOf(mapRes.get("state"));
				offset = Integer.valueOf(mapRes.get("offset"));
				length = Integer.valueOf(mapRes.get("length"));
				file_name = mapRes.get("filename");
				folderName = ProjectConst.kPathJokeFolder(StringUtils
						.md5(file_name));
				file_url = mapRes.get("url");
				file_size = mapRes.get("size");
				total = Integer.valueOf(mapRes.get("total"));
				progress = (int) (offset * 100 / length);
			}
		}

		/**
		 * Starts or resumes a download. It works out the resume point from the zip on disk,
		 * cancels any earlier task for the same url or canceler, schedules a new task, then
		 * inserts the row and broadcasts.
		 */
		public void downloadJokeInfo() {
			// 存储解压内容的文件夹
			File jokeFolder = new File(folderName);

			// Restarting after an error wipes the unzip folder and begins again from zero.
			if (state == DownloadTaskStateError) {
				// 初始化
				offset = 0;
				// 删除文件和文件夹
				Utility.recursionDeleteFile(jokeFolder);
			}

			if (jokeFolder == null || !jokeFolder.exists()) {
				jokeFolder.mkdirs();
			}

			jokeZipFilePath = ProjectConst.kPathDownloadZipFile(StringUtils
					.md5(file_name));

			File jokeFile = new File(jokeZipFilePath);
			if (!jokeFile.getParentFile().exists()) {
				jokeFile.getParentFile().mkdirs();
			}
			if (jokeFile != null) {
				long fileSize = jokeFile.length();
				if (fileSize < 0) {
					fileSize = 0;
				}
				// The resume point is the zip's current size, and File.length() gives 0 for a
				// missing file; for example, a 40960-byte partial zip resumes at 40960.
				offset = fileSize;
				state = DownloadTaskStateRunning;
			} else {
				state = DownloadTaskStateWaiting;
			}

			// Cleared so that receivedLen agrees with the bytes already on disk.
			receiveList.clear();
			receivedLen = offset;

			DLog.i(JokeDownloadModel.TAG, "download--offset-->" + offset);

			recordStateAndOffset();

			HAHttpTaskExecutor exec = JokeDownloadProvider.getInstance();
			exec.cancelTaskByIdentify(file_url);
			exec.cancelTaskByCanceler(this);

			task = new HAHttpTask();
			// file_url is the task's identify key, and pauseDownload and removeJokeInfo cancel by
			// it.
			task.flag = file_url;
			task.setInMemory(false);
			task.addPrePlugin(this);
			task.addPostPlugin(this);
			task.canceler = this;
			task.requestListner = this;
			task.progressListner = this;
			HAHttpTaskObserver.getInstance().addTaskObserver(this, task.flag,
					31, this);
			exec.executeTask(task);

			Date dd = new Date();

			// 写入数据库
			String sql = ProjectConst.kInsertDownloadTable(id, title, date,
					folderName, file_name, 0, total, file_url, offset, length,
					state, dd.getTime(), dd.getTime());
			// The row is keyed by the server id, and both time columns get the current time in
			// milliseconds.
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
			sendBroadcast();
		}

		/**
		 * Cancels by url only. Chunks still in receiveList are not written, so resuming fetches
		 * them again from the zip's length.
		 */
		public void pauseDownload() {
			JokeDownloadProvider.getInstance().cancelTaskByIdentify(file_url);
			state = DownloadTaskStatePause;
			recordStateAndOffset();
			sendBroadcast();
		}

		/**
		 * Deletes the row and, only when folderName is set, deletes the folder, resets the item to
		 * Init, broadcasts and detaches it from the executor.
		 */
		public void removeJokeInfo() {
			String sql = kDeleteDownloadTable(id);

			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);

			if (folderName != null) {
				File jokeFolder = new File(folderName);
				Utility.recursionDeleteFile(jokeFolder);
			
				offset = 0;
				progress = 0;
				state = DownloadTaskStateInit;
				sendBroadcast();

				HAHttpTaskExecutor exec = JokeDownloadProvider.getInstance();
				exec.cancelTaskByIdentify(file_url);
				exec.cancelTaskByCanceler(this);
				exec.removeTaskAttachObject(this);
			}
		}
		
		/**
		 * Viewed is stored in the database but not broadcast.
		 */
		public void openJokeInfo() {
			state = DownloadTaskStateViewed;
			recordState();
			//推出下载列表
			BaseOpen(false, JokeDownloadViewFragment.TAG,
					JokeDownloadViewFragment.newInstance(folderName,title));	

		}
		
		/**
		 * <p>Title: BaseOpen</p>  
		 * @param isUp   false是左右显示方式，true是上下显示方式
		 * @param tagName 跳转传递的标识
		 * @param fm 具体跳入的正在显示的fragment
		 */
		public  void BaseOpen(boolean isUp, String tagName, Fragment fm) {
			
			// Throws NullPointerException if setFragmentManager has not been called or onDestroy
			// has cleared the manager.
			FragmentTransaction ft =  JokeDownloadModel.getSupportFragmentManager().beginTransaction();
			if (isUp) {
				ft.setCustomAnimations(R.anim.push_up_in, 
						R.anim.push_up_out,
						R.anim.push_down_in,
						R.anim.push_down_out);
			}else {
				ft.setCustomAnimations(R.anim.push_right_in,
						R.anim.push_left_out, 
						R.anim.pop_left_in,
						R.anim.pop_right_out);
			}
			// Added over mainframeLayout and put on the back stack so Back pops it;
			// commitAllowingStateLoss commits even after state has been saved.
			ft.add(R.id.mainframeLayout, fm).addToBackStack(null);
			
			ft.show(fm).commitAllowingStateLoss();
			
		}

		@Override
		public void onHttpTaskPostPluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskResponse response) {
			DLog.i(JokeDownloadModel.TAG, "response.statusCode-->"
					+ response.statusCode);
			// Only 200 and 206 count as success; any other status pauses the item without touching
			// the zip.
			if (response.statusCode != 200 && response.statusCode != 206) {
				state = DownloadTaskStatePause;
				recordState();
				sendBroadcast();
			} else {
				try {
					// Without a content length the last buffered bytes reach no flush point above.
					if (!receiveList.isEmpty()) {
						FileUtil.byte2File(StringUtils.streamCopy(receiveList), new File(jokeZipFilePath), true);
						receiveDataLen = 0;
						receiveList.clear();
						offset = receivedLen;
					}

					// 文件大小与已下载大小一致时解压，否则重新下载
					File newVersionFile = new File(jokeZipFilePath);
					// Unzip starts only when the file size equals the written offset; for example,
					// 100000 bytes on disk with offset 100000 goes to Unzip.
					if (newVersionFile.exists()
							&& newVersionFile.length() == offset) {
						state = DownloadTaskStateUnzip;
						recordState();
						sendBroadcast();
						unZipFile(jokeZipFilePath, folderName);

					} else {

						state = DownloadTaskStateError;
						DLog.i(this.getClass().getName(),
								"newVersionFile.length()-->"
										+ newVersionFile.length()
										+ "  length-->" + length);
						// 删除该文件,重新下载
						Utility.recursionDeleteFile(new File(jokeZipFilePath));
						// The stale offset stored here is not used on retry, because
						// downloadJokeInfo resets it when state is Error.
						recordStateAndOffset();
						sendBroadcast();

					}

				} catch (Exception e) {
					// The failure is only printed, and the state keeps its last value.
					e.printStackTrace();

				}
			}

		}

		@Override
		public void onHttpTaskPrePluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskRequest request) {
			request.url = file_url;
			request.method = 0;

			// request.offset is set only when resuming, so a fresh download sends none.
			if (offset != 0) {
				request.offset = offset;
			}
		}

		@Override
		public void onReceiveResponseHeaders(HAHttpTask task,
				HashMap<String, String> headerMap) {

		}

		@Override
		public void onReceiveContentLength(HAHttpTask task, long contentLength) {

			
			// Length is taken only on a fresh download, when the response covers the whole file;
			// both Size and Length get it, and Size is cast to int.
			if (offset == 0) {
				length = contentLength;
				String sql = String
						.format("UPDATE %s SET State=%d,Size=%d,Length=%d WHERE IdInServer='%s'",
								"DownloadTaskTable", state,
								(int) contentLength,length, sqlEscape(id));
				ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
			}
		}

		@Override
		public void onReceiveData(HAHttpTask task, byte[] data) {

			receiveList.add(data);

			// The counters are kept by onReceiveBytes, not taken from data.length. With maxLen
			// 51200, once more than 51200 bytes are buffered, or all length bytes have arrived,
			// every buffered chunk is appended to the zip and offset catches up to receivedLen.
			if (receiveDataLen > maxLen || receivedLen == length) {
				byte[] receiveData = StringUtils.streamCopy(receiveList);
				File newVersionFile = new File(jokeZipFilePath);
				FileUtil.byte2File(receiveData, newVersionFile, true);

				receiveDataLen = 0;
				receiveList.clear();
				offset = receivedLen;
				DLog.i(this.getClass().getName(), " 已经接收：offset.length-->"
						+ offset + ";  总大小：length-->" + length);
				state = DownloadTaskStateRunning;
				recordStateAndOffset();
				sendBroadcast();
			}

		}

		@Override
		public void onSendBytes(HAHttpTask task, long bytes) {

		}

		@Override
		public void onReceiveBytes(HAHttpTask task, long bytes) {
			receiveDataLen += bytes;
			receivedLen += bytes;
			// Progress is recomputed only at the same write points; for example, 60000 of 120000
			// gives 50.
			if (receiveDataLen > maxLen || receivedLen == length) {
				progress = (int) (receivedLen * 100 / length);
				DLog.i(this.getClass().getName(), "接收比：progress-->" + progress);
			}

		}

		/**
		 * 在子线程中解压zip
		 * 
		 * @param zipFilePathName
		 * @param zipUnzipPath
		 */
		private void unZipFile(final String zipFilePathName,
				final String zipUnzipPath) {
			// Unzipping runs off the calling thread, and ZipFileHelper reports to unzipHandler.
			new Thread() {
				@Override
				public void run() {

					ZipFileHelper zipFileHandler = new ZipFileHelper();
					// 解压结果通过unzipHandler回传
					zipFileHandler.setZipFileHandler(unzipHandler);
					zipFileHandler.unzipFile(zipFilePathName, zipUnzipPath);

				}
			}.start();
		}

		// 发送广播
		private void sendBroadcast() {
			// The Intent names no component; receivers match on the action and read the ID and
			// STATE extras.
			Intent broadCastIntent = new Intent();
			broadCastIntent.setAction(RESUMING_DOWNLOAD_NOTIFICATION);
			broadCastIntent.putExtra(RESUMING_DOWNLOAD_ID, id);
			broadCastIntent.putExtra(RESUMING_DOWNLOAD_STATE, state);
			ProjectApplication.getInstance()
					.getApplicationContext()
					.sendBroadcast(broadCastIntent);
		}

		// 记录状态
		public void recordState() {
			// Quotes in the id are doubled by sqlEscape before it is put into the literal.
			String sql = String.format(
					"UPDATE %s SET State=%d WHERE IdInServer='%s'",
					"DownloadTaskTable", state, sqlEscape(id));
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
		}

		// 记录状态和已下载大小
		public void recordStateAndOffset() {
			// Sent as two separate UPDATEs, one for State and one for Offset.
			String sql = String.format(
					"UPDATE %s SET State=%d WHERE IdInServer='%s'",
					"DownloadTaskTable", state, sqlEscape(id));
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
			sql = String.format(
					"UPDATE %s SET Offset=%d WHERE IdInServer='%s'",
					"DownloadTaskTable", offset, sqlEscape(id));
			ProjectApplication.Project_SQLLiteProvider.executeUpdate(sql);
		}

		@Override
		public void block(HAHttpTask task) {

			// 任务异常终止时置为暂停
			switch (task.status) {
			// Sets Pause with no broadcast, and Offset is not rewritten.
			case 8:

				state = DownloadTaskStatePause;
				recordState();
				break;
			case 16:

				state = DownloadTaskStatePause;
				recordState();
				break;
			default:
				break;
			}
		}

		/**
		 * 删除一条下载记录
		 * 
		 * @param id
		 * @return
		 */
		public static final String kDeleteDownloadTable(String id) {
			// For example, id a'b gives WHERE IdInServer='a''b'.
			return "DELETE FROM DownloadTaskTable"
					+ " WHERE IdInServer='" + sqlEscape(id) + "'";
		}

		// 转义SQL字符串中的单引号
		private static String sqlEscape(String value) {
			// A null id returns null, which String.format writes as the text null inside the
			// quotes.
			return value == null ? null : value.replace("'", "''");
		}

	}

	public static class JokeDownloadProvider extends HAHttpTaskExecutor {

		protected JokeDownloadProvider(int maxTasks) {
			super(maxTasks);
		}

		private static JokeDownloadProvider instance = null;

		/**
		 * The worker count is fixed on the first call: 2 when the device has more than two cores,
		 * otherwise 1.
		 */
		public static synchronized JokeDownloadProvider getInstance() {
			int cpuCnt = CommTool.getNumCores();
			if (instance == null) {
				if (cpuCnt > 2) {
					instance = new JokeDownloadProvider(2);
				} else {
					instance = new JokeDownloadProvider(1);
				}
			}
			return instance;
		}
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		// Cleared on every request, so modelList holds only the latest page.
		this.modelList.clear();
		request.url = ProjectConst.PATH_JOKE_DOWNLOAD;
		request.method = 0;
		
		DLog.i("the nextPage--> ","the nextPage--> "+this.nextPage
			      +" ");
		HashMap<String, String> params= new HashMap<String, String>();
		params.put("date", date);
		// The type sent is always "day", whatever setType stored.
		params.put("type", "day");
		if (this.nextPage != null) {
			params.put("page", ""+nextPage);
		}
		
		request.params = CommTool.generateGetXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
		// Cleared after it is sent; only a successful response sets it again, so a failed request
		// leaves canPullUp false.
		nextPage = null;

	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {
		// Only status 200 is parsed, and a positive "code" marks success.
		if (response.statusCode == 200) {
			String requestData = new String(task.response.data);
			try {
				JSONObject responseJson = new JSONObject(requestData);
				int code = responseJson.optInt("code");
				if (code > 0) {
					responseJson = responseJson.optJSONObject("data");
					this.nextPage = responseJson.optString("nextPage");
					JSONArray jsonArray = responseJson.optJSONArray("list");
					
					// A missing "list" leaves jsonArray null; the exception is caught below and
					// the page stays empty.
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject itemObj = jsonArray.optJSONObject(i);
						JokeDownloadInfo item = new JokeDownloadInfo();
						item.parseJson(itemObj);
						// The date is overwritten with the request date instead of today's date
						// from parseJson.
						item.date = date;
						modelList.add(item);		
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	public boolean canPullDown() {
		return false;
	}

	@Override
	public void didPullDown() {
		requestDirection = 0;
	}

	@Override
	public boolean canPullUp() {
		// More pages exist while the token is present and is not "0".
		return (nextPage != null && !nextPage.equals("0"));
	}

	@Override
	public void didPullUp() {
		requestDirection = 1;
	}
	
	@Override
	public void onDestroy() {
		//当销毁下载页面时，把当前的fragmentManager置空
		fragmentManager = null;
		this.nextPage = null;
		this.date = null;
		this.type = null;
		// Cancels only tasks whose canceler is this model; item downloads use the item as canceler
		// and keep running.
		JokeDownloadProvider.getInstance().cancelTaskByCanceler(this);
		super.onDestroy();
	}
	
	public interface DownloadListItemViewListener {
		
		public void onClickDelete(HAModel model);
		
		public void onClickOperate(HAModel model);

	}
}
