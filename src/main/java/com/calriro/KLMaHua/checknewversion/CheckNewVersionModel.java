/*
 * Version-check model: buildHttpRequestTask fills a signed GET task for the version endpoint, and
 * parseHttpRequestTask stores the returned code, version and package url, setting prompt only when
 * a package url exists. gotoDownload then downloads that package to an MD5-named file, and
 * installDownload, set as the parser selector, opens the installer for it. It also acts as an
 * HAHttpTask pre-plugin and post-plugin against a separate url field. The state lives in a lazily
 * created shared instance.
 */
package com.calriro.KLMaHua.checknewversion;

import android.text.TextUtils;

import com.belrovio.util.CommTool;
import com.belrovio.util.StringUtils;
import com.belrovio.util.Utility;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.fo.export.dataprovider.httpdataprovider.HttpDataTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAModel;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本的http模型
 * 
 * 
 */
public class CheckNewVersionModel extends HAModel implements HAHttpTaskPostPlugin,
		HAHttpTaskPrePlugin {
	public int ret;
	private String url = ProjectConst.PATH_JOKE_GODCOMMENT;
	// 旧版界面（com.fo 请求）用的单例和结果
	private static CheckNewVersionModel instance;
	public String version;
	public boolean prompt;// 有安装包可下载时才提示更新
	private String packageUrl;

	/**
	 * Synchronized lazy creation, so concurrent callers get one instance; its public fields are
	 * shared by everyone who uses it.
	 */
	public static synchronized CheckNewVersionModel getInstance() {
		if (instance == null) instance = new CheckNewVersionModel();
		return instance;
	}

	public void buildHttpRequestTask(HttpDataTask task) {
		task.httpMethod = 0;
		task.requestUrl = ProjectConst.PATH_COMMON_VERSION;
		HashMap<String, String> params = new HashMap<String, String>();
		// The channel name is sent as version_type, and the signed result replaces the plain
		// parameter map.
		params.put("version_type", foConst.CHANNEL_NAME);
		task.params = CommTool.generateGetXsign(task.requestUrl, params, ProjectApplication
				.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
	}

	public void parseHttpRequestTask(HttpDataTask task) {
		try {
			JSONObject json = new JSONObject(new String(task.data));
			// optInt gives 0 when code is missing. If data is absent, version, packageUrl and
			// prompt keep their previous values.
			ret = json.optInt("code");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				version = data.optString("version");
				packageUrl = data.optString("package_url");
				// For example, an empty or missing package_url gives prompt false, so no update is
				// offered.
				prompt = !TextUtils.isEmpty(packageUrl);
			}
		} catch (JSONException e) {
			// Malformed JSON resets the state to ret -1 with no version, no url and prompt false.
			e.printStackTrace();
			ret = -1;
			version = null;
			packageUrl = null;
			prompt = false;
		}
	}

	/**
	 * 下载新版安装包（identify "download_newversion"），完成后打开安装
	 */
	public void gotoDownload() {
		// This expects parseHttpRequestTask to have set packageUrl; the parent directory is
		// created before the request so the download has somewhere to be written.
		HttpDataTask task = new HttpDataTask();
		task.identify = "download_newversion";
		task.requestUrl = packageUrl;
		task.downloadFile = new File(ProjectConst.kPathDownloadFile(StringUtils.md5(packageUrl)));
		task.downloadFile.getParentFile().mkdirs();
		task.parser = this;
		// The parser and selector pair point at installDownload below, which receives the finished
		// task.
		task.parserSelector = "installDownload";
		// This refers to com.calriro.ProjectApplication, a different class from the imported
		// com.calriro.project.ProjectApplication.
		com.calriro.ProjectApplication.Project_HttpResumeProvider.request(task);
	}

	public void installDownload(HttpDataTask task) {
		Utility.installApk(com.calriro.ProjectApplication.mainActivity, task.downloadFile.getPath());
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask haHttpTask,
			HAHttpTask.HAHttpTaskRequest request) {
		// The plugin path uses the url field, initialised to PATH_JOKE_GODCOMMENT, not the version
		// endpoint used by buildHttpRequestTask.
		request.url = this.url;
		request.method = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> path = CommTool.generateGetXsign(request.url, params, ProjectApplication
				.getCurrentUser().getToken(), ProjectApplication.getCurrentUser()
				.getToken_secret());
		request.params = path;
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask haHttpTask,
			HAHttpTask.HAHttpTaskResponse response) {
		if(response.statusCode == 200){
			new String(haHttpTask.response.data);
		}
	}

}
