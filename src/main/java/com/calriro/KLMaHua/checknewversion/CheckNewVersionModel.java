package com.calriro.KLMaHua.checknewversion;

import com.belrovio.util.CommTool;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.HashMap;

/**
 * 检查新版本的http模型
 * 
 * 
 */
public class CheckNewVersionModel extends HAModel implements HAHttpTaskPostPlugin,
		HAHttpTaskPrePlugin {
	public int ret;
	private String url = ProjectConst.PATH_JOKE_GODCOMMENT;

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask haHttpTask,
			HAHttpTask.HAHttpTaskRequest request) {
		request.url = this.url;
		request.method = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		String path = CommTool.generateGetXsign(request.url, params, ProjectApplication
				.getUser_2().getToken(), ProjectApplication.getUser_2()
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
