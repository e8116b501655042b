/*
 * Shows a confirmation screen for one gift exchange and submits it to the server. The caller hands
 * in a GiftSubmitItem through setItem, and onActivityCreated copies its gift and receiver fields
 * into the views that initLayoutInfo looked up. Tapping the verify button runs the shared
 * commTask. onHttpTaskPrePluginExecute fills in that task's URL and signed parameters from the
 * same item, and onHttpTaskPostPluginExecute reads the JSON reply. A positive code opens
 * MarketVerifySuccessFragment; any other code shows the server's message as a toast.
 */
package com.calriro.KLMaHua.fragment.market;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.StringUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.customview.UIHelper;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class MarketExchangeVerifyFragment extends AbsFragment{

	    public final static String TAG = MarketExchangeVerifyFragment.class.getName();
	    private TextView gift_title;
	    private ImageView gift_thumb;
	    private TextView gift_score;  
	    private TextView gift_count;
	    private TextView market_receive_user;  
	    private TextView market_receive_mobile;  
	    private TextView market_receive_address; 
	    private Button nextBtn;
	    
	    /**
	     * Holds the order being confirmed; it is read when the screen is built and again when the
	     * request is prepared, so it must be set before onActivityCreated runs.
	     */
	    private MarketPullModel.GiftSubmitItem item; 
	    
	    public void setItem(MarketPullModel.GiftSubmitItem item) {
	    	this.item = item;
	    }
	    
	    
	public static MarketExchangeVerifyFragment newInstance() {
		MarketExchangeVerifyFragment fragment = new MarketExchangeVerifyFragment();
		return fragment;
	}
	
	public MarketExchangeVerifyFragment() {
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
	} 

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState);
		setCustomTitle(R.string.market_verify_id);
		
		// item and item.giftItem are dereferenced without null checks, so setItem must already
		// have been called.
		gift_title.setText(item.giftItem.title);
		ImageLoader.getInstance().displayImage(item.giftItem.thumb, gift_thumb);			
		gift_score.setText(StringUtils.getPriceStr(item.giftItem.score));
		gift_count.setText(""+item.gift_cnt);
		// The gift type picks the receiver fields to show. Type 2 hides the name and address rows
		// and shows the mobile number. Type 3 hides the same rows, relabels the mobile row as
		// "QQ:" and shows the QQ number there. Every other type shows name, mobile and address.
		if (item.giftItem.type == 2) {
			findViewById(R.id.receive_user_layout).setVisibility(View.GONE);
			findViewById(R.id.receive_address_layout).setVisibility(View.GONE);
			market_receive_mobile.setText(item.receive_mobile);			
		} else if (item.giftItem.type == 3) {
			findViewById(R.id.receive_user_layout).setVisibility(View.GONE);
			findViewById(R.id.receive_address_layout).setVisibility(View.GONE);
			((TextView)findViewById(R.id.mobile_label)).setText("QQ:");
			market_receive_mobile.setText(item.receive_qq);			
		} else {
			market_receive_user.setText(item.receive_user);			
			market_receive_mobile.setText(item.receive_mobile);			
			market_receive_address.setText(item.receive_address);			
		}
  } 

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
		request.url = ProjectConst.PATH_GIFT_EXCHANGE_GIFT;
		request.method = 1; 
		HashMap<String, String> params = new HashMap<String, String>();
		// Every type sends gift_id and count; the extra fields depend on the type. Type 1 sends
		// the full postal address and contact, type 2 sends only a phone number, and any other
		// type sends a QQ number.
		params.put("gift_id", item.giftItem.gift_id);
		params.put("count", item.gift_cnt+""); 
		if (item.giftItem.type == 1) {
			// Province, city and county are trimmed before sending, so they must be non-null for
			// type 1 gifts; street and the contact fields are sent as they are.
			params.put("province", item.province.trim());
			params.put("city", item.city.trim()); 
			params.put("county", item.county.trim());
			params.put("street", item.street); 
			params.put("consignee", item.receive_user);
			params.put("phone_number", item.receive_mobile);		
		} else if (item.giftItem.type == 2) {
			params.put("phone_number", item.receive_mobile);				
		} else {
			params.put("qq_number", item.receive_qq);			
		}
		
		// The params map must be complete before this call, because request.params is replaced by
		// what CommTool.generateXsign builds from the URL, this map and the current user's token
		// and token secret. This also requires a logged-in user.
		request.params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
	}
 
	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
		// Only an HTTP 200 reply is parsed; any other status shows the generic network error
		// toast.
		if (response.statusCode == 200) { 
			String requestData = new String(task.response.data);
			try { 
				JSONObject requestJson = new JSONObject(requestData);
				DLog.i(TAG, TAG+"-->"+requestJson.toString());
				// optInt returns 0 when "code" is absent, so a reply without a code falls into the
				// else branch and toasts "message", which is an empty string if that is absent
				// too.
				int code = requestJson.optInt("code");
				if (code > 0) {	 
					MarketVerifySuccessFragment fragment = MarketVerifySuccessFragment.newInstance();
					BaseOpen(false, MarketVerifySuccessFragment.TAG, fragment);
				} else { 
					ToastUtil.show(getActivity(), requestJson.optString("message"));
				} 
			} catch (Exception e) { 
				e.printStackTrace();
				DLog.e(TAG, e);
			}
		} else {
			ToastUtil.show(getActivity(), R.string.network_exception_str); 
		}

	} 
	
	@Override
	public void reload() { 		
	} 

	@Override
	public int getContentView() {
		return R.layout.klmh_market_exchange_verify;
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	@Override
	protected void initLayoutInfo() {
		gift_title = (TextView)findViewById(R.id.gift_title);
		gift_thumb = (ImageView)findViewById(R.id.gift_thumb);
		gift_score = (TextView)findViewById(R.id.gift_score);
		gift_count = (TextView)findViewById(R.id.gift_count);
		market_receive_user = (TextView)findViewById(R.id.market_receive_user_id);	
		market_receive_mobile = (TextView)findViewById(R.id.market_receive_mobile_id);
		market_receive_address = (TextView)findViewById(R.id.market_receive_address_id);
		nextBtn = (Button)findViewById(R.id.verify_id);
	}


	@Override
	protected void initClickListener() {
         nextBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.verify_id: 
        		// The task's index is registered with refreshIndicator before the task is handed
        		// to the application-wide executor, which then calls the two plugin hooks above.
        		refreshIndicator.observerHttpTask(commTask.index);
				ProjectApplication.httpTaskExecutor.executeTask(commTask);
				break;
        	default:
        		super.onClick(v);
        		break;
        }
	}
	

	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
		gift_title.setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.market_lpjg)).setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.market_dhsl)).setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.market_shr)).setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.mobile_label)).setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.market_shdz)).setTextColor(UIHelper.getDefaultTextViewColor());		
		((TextView)findViewById(R.id.mb_str)).setTextColor(UIHelper.getDefaultTextViewColor());
		((TextView)findViewById(R.id.unit_id)).setTextColor(UIHelper.getDefaultTextViewColor());
		market_receive_user.setBackgroundResource(UIHelper.getDefaultLayoutColor());
		market_receive_mobile.setBackgroundResource(UIHelper.getDefaultLayoutColor());
		market_receive_address.setBackgroundResource(UIHelper.getDefaultLayoutColor());
		findViewById(R.id.market_title).setBackgroundResource(UIHelper.getDefaultLayoutColor());
		findViewById(R.id.address_layout).setBackgroundResource(UIHelper.getDefaultLayoutColor());
		// Looks up the ids named market_v0 through market_v6 by name through CommTool.getRID and
		// gives each the split-line colour, so the layout is expected to define all seven.
		for (int i = 0; i < 7; i++) {
			findViewById(CommTool.getRID("market_v"+i, "id", ProjectApplication.mContext)).setBackgroundResource(UIHelper.getLayoutSplitColor());		
		}
		// The verify button's alpha follows the skin's touch alpha rather than a colour.
		nextBtn.setAlpha(UIHelper.getTouchAlpha());
	}
	
}
