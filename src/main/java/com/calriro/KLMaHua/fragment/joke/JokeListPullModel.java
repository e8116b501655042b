/*
 * Feeds a pull-to-refresh joke list. Before each request it picks the endpoint, the method and the
 * signed parameters from the pull direction, and after the response it turns the returned jokes
 * into JokeListModel.JokesModel items in the inherited modelList. A pull-down with items already
 * shown and url_new set asks url_new for newer jokes, sending the ids already received, and puts
 * them at the top. Any other pull-down reloads from url, and a pull-up asks url for nextPage. The
 * raw joke objects are mirrored in int_bakJsonArray and saved to shared preferences, so a failed
 * request can refill an empty list.
 */
package com.calriro.KLMaHua.fragment.joke;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.user.User;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JokeListPullModel extends HAPullListModel {

	/**
	 * While this stays null, every pull-down reloads from url instead of asking for newer jokes.
	 */
	private String url_new=null;
	private String url = ProjectConst.PATH_JOKE_GODCOMMENT; // 请求地址
	/**
	 * Page number kept as a string; null, empty or not positive means there are no more pages, as
	 * canPullUp decides.
	 */
	public String nextPage;
	public int ret;
	
	/**
	 * Order matches modelList: url_new items come first, then appended pages; it is saved as JSON
	 * under the url key after every parse.
	 */
	private JSONArray int_bakJsonArray=new JSONArray();//缓存已加载的笑话
	
	public JokeListPullModel() {
		
	}
	
	public JokeListPullModel(String url) {
		this.url = url;
	}
	
	public void setUrl_new(String url_new){
		this.url_new=url_new;
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask httpTask, HAHttpTask.HAHttpTaskRequest httpTaskRequest){
		
		httpTaskRequest.url = this.url;
		httpTaskRequest.method = 0;//0为GET，1为POST
		HashMap<String, String> params = new HashMap<String, String>();
		if(requestDirection == 0){
			// Only a list that already has items asks for newer jokes; an empty list falls through
			// to a full reload.
			if(modelList.size()>0&&url_new!=null){
				httpTaskRequest.url = this.url_new;
				httpTaskRequest.method = 1;
				// Comma-separated ids written by parseJsonObject for earlier url_new items; an
				// empty value sends no jokeids parameter.
				String jokeids = SharePreferenceUtils.getSharePreferencesValue(this.url_new);
				if(!"".equals(jokeids))
					params.put("jokeids", jokeids);
		    }else{
		    	// Full reload: the mirror, the list and the paging are dropped so the response
		    	// replaces everything and duplicate checks start empty.
		    	int_bakJsonArray= null;
				int_bakJsonArray = new JSONArray();
	        	modelList.clear();
				nextPage=null;
	        }
		}
		// A pull-up with no positive nextPage still requests url by GET, but with no page
		// parameter.
		if(requestDirection == 1&&canPullUp()){
			httpTaskRequest.url = this.url;
			params.put("page", nextPage);
			SharePreferenceUtils.setSharePreferencesValue(httpTask.request.url+"_page", nextPage);
		}
		User uu = ProjectApplication.getCurrentUser();
		// POST requests are signed with generateXsign and GET requests with generateGetXsign; a
		// logged-in user's token and secret are added.
		if(CommTool.isUserLogin(false)){
			if(httpTaskRequest.method == 1){
		        httpTaskRequest.params = CommTool.generateXsign(httpTaskRequest.url, params, uu.getToken(), uu.getToken_secret());
		    }else{
		        httpTaskRequest.params = CommTool.generateGetXsign(httpTaskRequest.url, params, uu.getToken(), uu.getToken_secret());
		    }
		}else{
			if(httpTaskRequest.method == 1){
		        httpTaskRequest.params = CommTool.generateXsign(httpTaskRequest.url, params);
		    }else{
		        httpTaskRequest.params = CommTool.generateGetXsign(httpTaskRequest.url, params);
		    }
		}
	}
		
	private void analysisResponse(HAHttpTask httpTask, String response, boolean fromCache){
		JSONObject responseObject;
		try {
			if(!fromCache){
				DLog.i("listItem", response);
				responseObject = new JSONObject(response);
			    if(responseObject != null){
			    	responseObject = responseObject.optJSONObject("data");
						JSONArray listJson = responseObject.optJSONArray("jokes");
							// url_new responses leave nextPage as it was, so paging continues.
							// Elsewhere a missing nextPage reads as 0, giving "0" and stopping
							// pull-up.
							if(!httpTask.request.url.equals(url_new)){
								
								nextPage = String.valueOf(responseObject.optInt("nextPage"));  
								SharePreferenceUtils.setSharePreferencesValue(httpTask.request.url+"_page", nextPage);
							}
							parseJsonObject(httpTask,listJson);
			    }
			
			}else{
				
				// The cached form is the plain array saved by parseJsonObject, not the wrapped
				// data/jokes response, and its page comes from the "_page" key.
				JSONArray listJson = new JSONArray(response);
				nextPage =  SharePreferenceUtils.getSharePreferencesValue(httpTask.request.url+"_page");  
				parseJsonObject(httpTask,listJson);
			    
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void parseJsonObject(HAHttpTask httpTask,JSONArray listJson){
		int count = listJson.length(); 
		JSONArray tempArr=new JSONArray();     //用于当有新的添加返回时，与int_bakJsonArray合并
		int newIndex=0;
		for(int i=0;i<count;i++){

			JokeListModel.JokesModel jokesModel = new JokeListModel.JokesModel();
			JSONObject dataJson = listJson.optJSONObject(i);
			if(null!=httpTask){
				// Only the hot endpoints drop duplicates: an item whose joke_id is already in the
				// mirror is neither mirrored nor listed.
				if(ProjectConst.PATH_JOKE_HOT.equals(httpTask.request.url)||ProjectConst.PATH_JOKE_HOTNEW.equals(httpTask.request.url)){
					if(null!=dataJson){
						boolean isContinue = false;
						JSONObject jokeInfo=dataJson.optJSONObject("jokeInfo");
						int joke_id_tmp=jokeInfo.optInt("joke_id");
						if(int_bakJsonArray == null)
							int_bakJsonArray = new JSONArray();
						
							int bakJsonLen = int_bakJsonArray.length();
							    for(int b=bakJsonLen-1;b>-1;b--){
								JSONObject jsonObject=(JSONObject)int_bakJsonArray.opt(b);
								JSONObject jokeInfoTmp=jsonObject.optJSONObject("jokeInfo");
								int joke_id_tt=jokeInfoTmp.optInt("joke_id");

								if(joke_id_tt==joke_id_tmp){ 
									isContinue = true;
									break; 
								}
							} 
						if(isContinue) continue;
					}
				}
			}
			// url_new items wait in tempArr so they can go ahead of the mirror after the loop, and
			// other items are appended.
			if(httpTask!=null&&httpTask.request.url.equals(url_new)){

				try {

			    	tempArr.put(dataJson);

				} catch (Exception e) {
					e.printStackTrace();
				}
					
			
			}else{
				int_bakJsonArray.put(dataJson);
			}
				// Null entries add no list item.
				if(dataJson != null){
					//主体信息
						JSONObject jokeInfo = dataJson.optJSONObject("jokeInfo");
						JokeListModel.JokeInfoModel jokeInfoModel = new JokeListModel.JokeInfoModel();
						jokeInfoModel.parseJson(jokeInfo);
						jokesModel.jokeInfoModel = jokeInfoModel;
						
					//上神评信息
						JSONArray godComments = dataJson.optJSONArray("godComments");
						if(godComments!=null){
							int len = godComments.length();
							for(int j=0;j<len;j++){
								if(godComments.optJSONObject(j)!=null){
								JokeListModel.CommentsModel godCommentsModel = new JokeListModel.CommentsModel();
								godCommentsModel.parseJson(godComments.optJSONObject(j));
								jokesModel.godCommentsModels.add(godCommentsModel);
								}
							
							}
						}
						
					//numberInfo
						jokeInfo = dataJson.optJSONObject("numInfo");
						JokeListModel.NumberInfo numberInfo = new JokeListModel.NumberInfo();
						numberInfo.parseJson(jokeInfo);
						jokesModel.numberInfo = numberInfo;
					
					//maryane
						jokeInfo = dataJson.optJSONObject("maryaneInfo");
						JokeListModel.MaryaneInfo maryaneInfo = new JokeListModel.MaryaneInfo();
						maryaneInfo.parseJson(jokeInfo);
						jokesModel.maryaneInfo = maryaneInfo;
					
					//keptInfo
						jokeInfo = dataJson.optJSONObject("keptInfo");
						JokeListModel.KeptInfo keptInfo=new JokeListModel.KeptInfo();
						keptInfo.parseJson(jokeInfo);
						jokesModel.keptInfo=keptInfo;
						
					//adInfo
						jokeInfo = dataJson.optJSONObject("adInfo");
						JokeListModel.AdInfo adInfo=new JokeListModel.AdInfo();
						adInfo.parseJson(jokeInfo);
						jokesModel.adInfo=adInfo;
						
						if(httpTask!=null && httpTask.request.url.equals(url_new)){
							// Each item is inserted after the previous new one, keeping the
							// response order: a response [A, B] puts A above B at the top of the list.
							this.modelList.add(newIndex++, jokesModel);
							// If the stored value is "" and joke 12 arrives, it becomes "12";
							// after joke 15 it becomes "12,15", the jokeids sent on the next
							// url_new request.
							String jokeids = SharePreferenceUtils.getSharePreferencesValue(url_new);
							if("".equals(jokeids)){
								
								SharePreferenceUtils.setSharePreferencesValue(url_new, ""+jokeInfoModel.joke_id);
							
							}else{
								
								SharePreferenceUtils.setSharePreferencesValue(url_new, jokeids+","+jokeInfoModel.joke_id);
							
							}
						}else{
							this.modelList.add(jokesModel);
						}
				}
		}  
		// If tempArr is [A,B] and the mirror is [C,D], the result is [A,B,C,D], the same order as
		// modelList.
		if(tempArr.length()>0){ //如果发现有新的笑话就合并
			int bakLen = int_bakJsonArray.length();
			for(int i=0;i<bakLen;i++){
				tempArr.put(int_bakJsonArray.opt(i));
			}
			int_bakJsonArray=null;
			int_bakJsonArray=tempArr;
		}
		DLog.i("parseJsonObject","after  --> "+"parseJsonObject-->"+int_bakJsonArray.length());
		// Saved under the url key whichever endpoint answered, and the "_timeout" flag is cleared.
		SharePreferenceUtils.setSharePreferencesValue(url, int_bakJsonArray.toString());
		SharePreferenceUtils.setSharePreferencesValue(url+"_timeout", false); //设置没有超时
	}
	
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask httpTask, HAHttpTask.HAHttpTaskResponse httpTaskResponse){
		String response;
		try {
			// On any other status the saved copy for the request url is used, but only into an
			// empty list, so items already shown are not added twice.
			if(httpTaskResponse.statusCode==200){
				response = new String(httpTask.response.data);
				analysisResponse(httpTask,response,false);
			}else{
				response = SharePreferenceUtils.getSharePreferencesValue(httpTask.request.url);
				if(this.modelList.size()==0){
					analysisResponse(httpTask,response,true);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean canPullDown() {
		return true;
	}

	@Override
	public boolean canPullUp() {
		int pageTmp=0;
		// For example "3" allows a pull-up, while null, "" or "0" does not.
		if(nextPage!=null&&!"".equals(nextPage)){
			pageTmp = Integer.valueOf(nextPage);
		}
		return pageTmp>0;
	}

	@Override
	public void didPullDown() {
		requestDirection = 0;
	}

	@Override
	public void didPullUp() {
		requestDirection = 1;
	}

	@Override
	public void onDestroy() {
		// Emptying the mirror means later duplicate checks do not match jokes from before the
		// destroy.
		int_bakJsonArray = new JSONArray();
		super.onDestroy();
	}
	
}
