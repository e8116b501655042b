/*
 * Shows the daily check-in screen and performs a check-in. One shared request task serves both
 * calls: the isUserCheck flag picks the URL in the pre-execute hook and decides how the
 * post-execute hook reads the reply. When the activity is created, the flag is cleared and a
 * status request marks the finished days and arms the day that is open. Tapping that day calls
 * CheckIn, which sets the flag and sends the task again.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.customview.CustomProgressDialog;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckInFragment extends AbsFragment implements AbsFragment.OnTitleClickInterface
{
	public static final String TAG=CheckInFragment.class.getName();
	/**
	 * Chooses the URL: false asks for status, true checks in. CheckIn sets it, and it is cleared
	 * each time the activity is created.
	 */
	private boolean isUserCheck=false;
	
	
	
	public CheckInFragment()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public static CheckInFragment newInstance()
	{
		CheckInFragment fragment=new CheckInFragment();
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		setOnTitleClickInterface(this);
		MobclickAgent.onEvent(getActivity(), "klmh_new_menu_checkin");
		super.onActivityCreated(savedInstanceState);
		setCustomTitle(R.string.qd);
		// Cleared before the request so that a recreated activity asks for status again instead of
		// repeating a check-in.
		isUserCheck=false;
		ProjectApplication.httpTaskExecutor.executeTask(commTask);
	}
	
	@Override
	public int getContentView() 
	{
		return R.layout.klmh_check_in_layout;
	}
	
	@Override
	public int getBottomContentView()
	{
		return 0;
	}

	@Override
	protected void initLayoutInfo()
	{
		
	}
	
	@Override
	protected void initClickListener()
	{
		
	}

	@Override
	public void onRightClick() 
	{
	}

	@Override
	public void onHeaderClick() 
	{
		
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask pluginTask,HAHttpTask.HAHttpTaskRequest request) 
	{
		// POST
		request.method=1;
		if(isUserCheck)
			request.url=ProjectConst.PATH_JOKE_CHECK_IN;
		else
			request.url=ProjectConst.PATH_JOKE_CHECK_IN_STATUS;
		// No extra parameters are added; the body carries only what generateXsign builds from the
		// URL and the signed-in user's token and secret.
		HashMap<String,String> params=new HashMap<String,String>();
		request.params=CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(),ProjectApplication.getCurrentUser().getToken_secret());
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask pluginTask,HAHttpTask.HAHttpTaskResponse response)
	{
		try
		{
			if(response.statusCode==200)
			{
				String requestData=new String(response.data);
				DLog.i(TAG, "requestData-->"+requestData);
				JSONObject responseJson=new JSONObject(requestData);
				int code=responseJson.optInt("code");
				if(code>0)
				{
					if(isUserCheck)
					{
						// A successful check-in shows the server message beside the check-in image
						// in a CustomProgressDialog.
						CustomProgressDialog.createDialog(getActivity()).setImageView(R.drawable.checkin_ok).setMessage(responseJson.optString("message")).showDelay(1500L);
					}
					else
					{
						// Each entry gives a day and its status, and the button for that day is
						// looked up by a resource name built from the day number.
						JSONArray jsonArray=responseJson.getJSONArray("data");
						int len=jsonArray.length();
						
						for(int i=0;i<len;i++)
						{
							JSONObject jsonObject=jsonArray.optJSONObject(i);
							int day=jsonObject.optInt("day");
							RadioButton rb=(RadioButton) findViewById(CommTool.getRID("day_"+day, "id", getActivity())+1);
							String status=jsonObject.optString("status");
							jsonObject.optInt("score");
							
							// A "checkined" day is shown enabled and checked, and a "checkining"
							// day is enabled and sends its clicks to onClick. Any other status
							// leaves the button untouched.
							if("checkined".equals(status))
							{
								rb.setEnabled(true);
								rb.setChecked(true);
							}
							else if("checkining".equals(status))
							{
								rb.setEnabled(true);
								rb.setOnClickListener(this);
							}
						}
					}
				}
				else
				{
					// A non-positive code only shows the server message and leaves the flag as it
					// was.
					ToastUtil.show(getActivity(), responseJson.optString("message"));
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Any exception from parsing or from the view updates ends here with a generic failure
			// toast, while a non-200 reply shows nothing.
			ToastUtil.show(getActivity(), "请求失败！");
		}
		
	}
	
	@Override
	public void onChangeSkin(int skinId)
	{
		super.onChangeSkin(skinId);
		
		// Skin 0 uses the default colors, and every other id uses the _black ones.
		if(skinId==0)
		{
			findViewById(R.id.check_in_layout).setBackgroundResource(R.color.white);
			((TextView) findViewById(R.id.textView1)).setTextColor(getResources().getColor(R.color.color_list_title));
		}
		else
		{
			findViewById(R.id.check_in_layout).setBackgroundResource(R.color.sys_default_color_black);
			((TextView) findViewById(R.id.textView1)).setTextColor(getResources().getColor(R.color.color_list_title_black));
		}
	}
	
	private void CheckIn()
	{
		// Once set, the flag stays true until the activity is created again, so later runs of the
		// task keep posting check-ins.
		isUserCheck=true;
		ProjectApplication.httpTaskExecutor.executeTask(commTask);
	}
	
	@Override
	public void onClick(View v)
	{
		
		super.onClick(v);
		// Day buttons 2 to 8 and textView1 all lead to the same check-in. Other ids are handled
		// only by the superclass call above.
		switch (v.getId())
		{
		case R.id.day_2:
			
			CheckIn();
			break;
		case R.id.day_3:
			CheckIn();
			break;
		case R.id.day_4:
			CheckIn();
			break;
		case R.id.day_5:
			CheckIn();
			break;
		case R.id.day_6:
			CheckIn();
			break;
		case R.id.day_7:
			CheckIn();
			break;
		case R.id.day_8:
			CheckIn();
			break;
		case R.id.textView1:
			CheckIn();
			break;

		default:
			break;
		}
	}
}
