/*
 * A version-update fragment that shows a title and description and, when the download button is
 * pressed, fetches the package at the given url through its own HAHttpTask. onCreate wires the
 * task: this fragment is the canceler, the pre-plugin that builds a signed request, and the
 * post-plugin that writes the body to a file and launches installation. An inner listener records
 * the content length and turns received byte counts into a progress percentage posted to the UI.
 * Any other click cancels the task and pops the back stack.
 */
package com.calriro.KLMaHua.checknewversion;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.FileUtil;
import com.belrovio.util.StringUtils;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.R;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class CheckNewVersionFragment extends Fragment implements
		View.OnClickListener, HAHttpTaskPostPlugin, HAHttpTaskPrePlugin {

	/**
	 * 
	 * @param title
	 *            标题
	 * @param content
	 *            内容
	 * @param url
	 *            下载地址
	 */
	public static CheckNewVersionFragment newInstance(String title,
			String content, String url) {
		// The three values travel in the arguments bundle so they survive recreation; onCreate
		// reads them back under the same keys.
		CheckNewVersionFragment pop = new CheckNewVersionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("content", content);
		bundle.putString("url", url);
		pop.setArguments(bundle);
		return pop;
	}

	public static String TAG = CheckNewVersionFragment.class.getName();
	/**
	 * One task per fragment instance; after a failed save the same task is executed again when the
	 * button is re-enabled.
	 */
	public HAHttpTask haHttpTask = new HAHttpTask();
	public String url;
	/**
	 * 取消按钮
	 */
	public Button cancelBtn;
	/**
	 * 确定按钮
	 */
	public Button okBtn;
	/**
	 * 标题字符串
	 */
	private String titleStr;
	/**
	 * 内容字符串
	 */
	private String content;
	private ProgressBar pb;
	/**
	 * allLen comes from the reported content length and receivedLen grows with each chunk; both
	 * feed the progress percentage.
	 */
	public long allLen = 0;
	public long receivedLen = 0;
	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that constructs the
	 * fragment; the callbacks below post ProgressBar and button changes through it instead of
	 * touching views directly.
	 */
	public Handler handle = new Handler();
	private TextView version_content;
	private TextView title;

	/**
	 * Looks up the fragment's own view, so it only works after onCreateView has returned a view;
	 * earlier, getView() is null.
	 */
	public View findViewById(int id) {
		return this.getView().findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleStr = getArguments().getString("title");
		content = getArguments().getString("content");
		url = getArguments().getString("url");

		// Setting the canceler lets cancelTaskByCanceler(this) in onClick find this task.
		haHttpTask.canceler = this;
		haHttpTask.addPostPlugin(this);
		haHttpTask.addPrePlugin(this);
		DownLoadRequestListener downloadRequestListener = new DownLoadRequestListener();
		haHttpTask.requestListner = downloadRequestListener;
		haHttpTask.progressListner = downloadRequestListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		version_content = (TextView) findViewById(R.id.version_content);
		version_content.setText(content);
		cancelBtn = (Button) findViewById(R.id.cancel_id);
		okBtn = (Button) findViewById(R.id.download_id);
		pb = (ProgressBar) findViewById(R.id.progress_id);
		title = (TextView) findViewById(R.id.version_title);
		// A null or empty title keeps the text from the layout.
		if (titleStr != null && !"".equals(titleStr)) {
			title.setText(titleStr);
		}
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * 下载请求监听
	 * 
	 * 
	 */
	public class DownLoadRequestListener implements HAHttpTask.HAHttpTaskRequestListener,
			HAHttpTask.HAHttpTaskProgressListener {

		@Override
		public void onReceiveResponseHeaders(HAHttpTask requestTask,
				HashMap<String, String> headers) {

		}

		@Override
		public void onReceiveContentLength(HAHttpTask requestTask, long length) {
			// A length of zero or less leaves allLen non-positive, which suppresses progress
			// updates below.
			allLen = length;
		}

		@Override
		public void onReceiveData(HAHttpTask requestTask, byte[] data) {

		}

		@Override
		public void onSendBytes(HAHttpTask requestTask, long count) {

		}

		@Override
		public void onReceiveBytes(HAHttpTask requestTask, long count) {
			// Example: with allLen 2,000,000 and receivedLen 500,000, pf is 500,000 * 100 /
			// 2,000,000 = 25. The product is computed in long before the division.
			receivedLen += count;
			if (allLen <= 0) {
				return;
			}
			final int pf = (int) (receivedLen * 100 / allLen);
			handle.post(new Runnable() {
				@Override
				public void run() {
					pb.setProgress(pf);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.klmh_check_newversion_layout, container, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Disabling the button stops a second execution of the same task; only the failure branch
		// of the post-plugin re-enables it.
		case R.id.download_id:
			v.setEnabled(false);
			ProjectApplication.httpTaskExecutor.executeTask(haHttpTask);
			break;
		// Every view other than the download button, such as cancel, stops the task, detaches
		// objects tied to this fragment and closes it.
		default:
			ProjectApplication.httpTaskExecutor.cancelTaskByCanceler(this);
			ProjectApplication.httpTaskExecutor.removeTaskAttachObject(this);
			closeThis();
			break;
		}
	}

	/**
	 * 关闭当前界面
	 */
	public void closeThis() {
		int count = ProjectApplication.mainActivity
				.getSupportFragmentManager().getBackStackEntryCount();
		// Closing relies on the fragment having been added to the back stack; with an empty stack
		// nothing happens.
		if (count > 0) {
			ProjectApplication.mainActivity.getSupportFragmentManager()
					.popBackStack();
		}
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask haHttpTask,
			HAHttpTask.HAHttpTaskRequest request) {
		request.method = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		request.url = this.url;
		// An empty parameter map is signed together with the url and the current user's token and
		// secret, and the signed map becomes the request parameters, so a current user must exist.
		HashMap<String, String> path = CommTool.generateXsign(request.url, params,
				ProjectApplication.getCurrentUser().getToken(),
				ProjectApplication.getCurrentUser().getToken_secret());
		request.params = path;
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask haHttpTask,
			HAHttpTask.HAHttpTaskResponse response) {
		// Only status 200 is handled; for any other status the download button stays disabled.
		if (response.statusCode == 200) {
			byte[] requestData = haHttpTask.response.data;
			try {
				// The file name is the MD5 of the url, so downloading the same url again
				// overwrites the same file, and the install path below is derived the same way.
				File file = new File(ProjectConst.kPathDownloadFile(StringUtils
						.md5(url)));
				FileUtil.byte2File(requestData,
						file);
				// 跳出安装对话框
				if (file.exists())
					Utility.installApk(ProjectApplication.mainActivity,
							ProjectConst.kPathDownloadFile(StringUtils
									.md5(url)
			));
			} catch (Exception e) {
				// After a failed save, the byte count, progress bar and button are reset on the
				// handler's thread so the user can press download again.
				DLog.e(TAG, e);
				receivedLen = 0;
				handle.post(new Runnable() {
					@Override
					public void run() {
						pb.setProgress(0);
						okBtn.setEnabled(true);
					}
				});
			}
		}
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Uses reflection to set the support Fragment's private mChildFragmentManager field to
	    // null after detach. If the field is absent or inaccessible, the exception is rethrown
	    // unchecked.
	    try {
	        Field childFragmentManager = Fragment.class
	                .getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);

	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
	    }
	}

}
