/*
 * Builds each gift-list request and turns its JSON reply into rows for the pull list. didPullDown
 * and didPullUp set requestDirection: a pull-down clears the rows, and a pull-up asks for the page
 * stored in nextPage when canPullUp allows it. The optional category goes out as the "type"
 * parameter, and the request is signed with the user's token pair when logged in. A 200 reply's
 * "data" object updates nextPage and appends one GiftItem per entry in its "gifts" array.
 */
package com.calriro.KLMaHua.fragment.market;

import com.belrovio.util.CommTool;
import com.belrovio.util.SharePreferenceUtils;
import com.calriro.KLMaHua.user.User;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.HoneyAntExt.HAPullHttpListView.HAPullListModel;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.MVC.HAModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketPullModel extends HAPullListModel{
	
	private String param;
	public int ret;
	/**
	 * Holds the page number from the last reply as text; a missing value is stored as "0", which
	 * stops pull-ups.
	 */
	public String nextPage;
	private String url = ProjectConst.PATH_COMMENT_GIFTS;
	public MarketPullModel() {
	}
	
	public MarketPullModel(String param){
		this.param = param;
	}
	
	public MarketPullModel(String url, String param) {
		this.url = url;
		this.param = param;
	}
	
	
	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		request.url = url;
		request.method = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		// Direction 0 means a pull-down, so old rows are dropped before the new first page
		// arrives.
		if (requestDirection == 0) {
			modelList.clear();
		}
		if (requestDirection == 1 && canPullUp()) {
			request.url = url;
			params.put("page", nextPage);
			// Saves the requested page in shared preferences under the task's URL plus "_page".
			SharePreferenceUtils.setSharePreferencesValue(task.request.url + "_page", nextPage);
		}

		if(param!=null){
			params.put("type", param);
		} 
		User uu =  ProjectApplication.getCurrentUser();
		if(CommTool.isUserLogin(false)){
			request.params = CommTool.generateGetXsign(request.url, params,uu.getToken(),uu.getToken_secret());
		}else{
			request.params = CommTool.generateGetXsign(request.url, params);
		}
	}

	

	/**
	 * Any parse failure, including a reply with no "data" object, is caught and printed, leaving
	 * the rows already added.
	 */
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {
		try {
			if (response.statusCode == 200) {
				String requestData = new String(task.response.data);
				JSONObject responseJson = new JSONObject(requestData);		
				if (responseJson != null) {
					responseJson = responseJson.optJSONObject("data");
					// optInt gives 0 when "nextPage" is absent, so this becomes "0"; a value of 3
					// becomes "3".
					nextPage = "" + responseJson.optInt("nextPage");
					Gifts jokes = new Gifts();
					jokes.parseJson(responseJson);
					int len = jokes.items.size();
					for(int i = 0; i < len; i++){
						modelList.add(jokes.items.get(i));
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one page: each non-null entry in "gifts" becomes a GiftItem that carries the
	 * page-level userScore.
	 */
	public static class Gifts extends HAModel {
		
		public List<GiftItem> items = new ArrayList<GiftItem>();
		public int userScore ;
		
		public void parseJson(JSONObject json){
			JSONArray listJson = json.optJSONArray("gifts");
			userScore = json.optInt("userScore");
			if(listJson != null){
				int count = listJson.length();
				for(int i = 0;  i < count; i++){
					JSONObject dataJson = listJson.optJSONObject(i);
					if(dataJson != null){
						GiftItem rc = new GiftItem();
						rc.parseJson(dataJson);
						rc.userScore = userScore;
						items.add(rc);
					}
				}
			}
		}
	
}

	public static class GiftItem extends HAModel{
		public String gift_id;
		public String title;
		public String thumb;
		public String total_num;
		public String stock_num;
		public String score;
		public int type;
		public int userScore;
		public long create_time;
		public int exchange_num; // 兑换次数
		
		public void parseJson(JSONObject json) {
			if(json != null){
				gift_id = json.optString("gift_id");
				title = json.optString("title");
				thumb = json.optString("thumb");
				total_num = json.optString("total_num");
				stock_num = json.optString("stock_num");
				score = json.optString("score");
				type = json.optInt("type");
				create_time = json.optLong("create_time");
				exchange_num = json.optInt("exchange_num");
			}
		}
		
		/**
		 * Resets type to -1 and the counters to 0 as well as clearing the strings.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			gift_id = null;
			title = null;
			thumb = null;
			total_num = null;
			stock_num = null;
			score = null;
			type = -1;
			create_time = 0;
			exchange_num = 0;
		}
	}
	
	/**
	 * Holds the delivery details entered for a gift exchange, together with the gift and the count
	 * requested.
	 */
	public static class GiftSubmitItem extends HAModel{
		public String receive_user;
        public String receive_mobile;
        public String receive_qq;
        public String province;
        public String city;
        public String county;
        public String street;
        public String receive_address;
        public int gift_cnt;
        public GiftItem giftItem;
		
	}

	

	public boolean canPullDown() {
		return true;
	}

	/**
	 * Returns true only for a positive page: null or "" counts as "0", "2" gives true, "0" gives
	 * false, and non-numeric text throws NumberFormatException.
	 */
	public boolean canPullUp() {
		String pageTmp = "0";
		if (nextPage != null && !"".equals(nextPage)) {
			pageTmp = nextPage;
		}
		int page = Integer.valueOf(pageTmp);
		if (page > 0) {
			return true;
		}
		return false;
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
		super.onDestroy();
	
	}
}
