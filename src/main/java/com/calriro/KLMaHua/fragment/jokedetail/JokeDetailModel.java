/*
 * Loads the comments for one object as a pull-to-refresh list model and serves as both pre- and
 * post-plugin of an HAHttpTask. Before the request, it fills a signed GET query from obj_id,
 * obj_type and the pending nextPage token. After the request, the response body, or a cached copy,
 * is parsed into CommentsModel items appended to modelList. nextPage is the paging state shared by
 * both hooks and canPullUp: it is cleared when a request goes out and set again from the response.
 */
package com.calriro.KLMaHua.fragment.jokedetail;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeDetailModel extends HAPullListModel {
	
	public String nextPage;//下一页标志,由请求返回
	private String url = ProjectConst.PATH_COMMENT_COMMENTS;//请求地址获取笑话评论
	public int obj_id;//请求参数 obj_id
	public int obj_type;//请求参数 obj_type
	public int page;
	
	public JokeDetailModel() {
		super();
	}
	
	public JokeDetailModel(int obj_id,int obj_type,int page) {
		super();
		this.obj_id = obj_id;
		this.obj_type = obj_type;
		this.page = page;
	}
	
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		request.url = url;
		request.method = 0;
		
		
		
		DLog.i("the nextPage--> ","the nextPage--> "+this.nextPage+" ");
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("obj_id", obj_id+"");
		params.put("obj_type", obj_type+"");
		// nextPage is concatenated into the string, so a null token is sent as the text "null".
		params.put("page", this.nextPage+"");


		request.params = CommTool.generateGetXsign(url, params);
		// Clearing the token makes canPullUp false until a parsed response supplies a new one, so
		// the same page is not requested twice.
		this.nextPage=null;
	}
	/**
	 * 解析评论信息
	 */
	private void analysisResponse(HAHttpTask task, String requestData) {
		try {
			//评论信息
            JSONObject responseJson = new JSONObject(requestData);
            DLog.i("listItem", requestData);
            if (responseJson != null) {
                responseJson = responseJson.optJSONObject("data");
                JSONArray listJson = responseJson.optJSONArray("comments");
                int count = listJson.length();
                // optInt gives 0 when nextPage is absent; the resulting "0" is what canPullUp
                // treats as the last page.
                this.nextPage = String.valueOf(responseJson.optInt("nextPage"));
                for (int i = 0; i < count; i++) {
                    JokeListModel.CommentsModel commentsModel = new JokeListModel.CommentsModel();
                    JSONObject jsonObject = (JSONObject) listJson.get(i);
                    commentsModel.parseJson(jsonObject);
                    // Items are appended, so successive pages accumulate in modelList.
                    modelList.add(commentsModel);
				}
                // userInfo is set only when this page had comments, so an empty page leaves it as
                // it was.
                if (count > 0) {
                	task.userInfo = modelList;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Also catches runtime failures, such as a missing data object causing a null
            // dereference, so a malformed body is logged instead of thrown.
            e.printStackTrace();
        }
	}
	
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,HAHttpTask.HAHttpTaskResponse response) {
		String requestData = null;
		if(response.statusCode == 200 && task.response.data != null){
			requestData = new String(task.response.data);
		}else{
			// On a non-200 status or an empty body, the SharedPreferences value stored under the
			// request url is used instead, and that value may be null.
			requestData = SharePreferenceUtils.getSharePreferencesValue(task.request.url);
		}
		// Only responses to a pull-up (direction 1, set by didPullUp) are parsed; pull-down
		// responses are not parsed here.
		if(requestDirection == 1){		
			this.analysisResponse(task,requestData);
		}
	}
	
	@Override
	public boolean canPullDown() {
		return true;
	}
	
	@Override
	public boolean canPullUp() {
		return nextPage != null && !nextPage.equals("0");
	}
	
	@Override
	public void didPullDown() {
		requestDirection = 0;
	}
	
	@Override
	public void didPullUp() {
		requestDirection = 1;
	}
}
