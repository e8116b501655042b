/*
 * Collects user feedback and posts it to the server. The title bar's right button commits:
 * onRightClick checks the inputs and hands the shared commTask to the app executor. That task's
 * pre-execute hook builds a signed POST from the current field values, and its post-execute hook
 * reports the result. The type, obj_type and obj_id fields are set by the caller beforehand and
 * travel with the request.
 */
package com.calriro.KLMaHua.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.EditText;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.StringUtils;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;

import java.util.HashMap;

import org.json.JSONObject;

public class AdviceFragment extends AbsFragment implements AbsFragment.OnTitleClickInterface
{
	public static final String TAG=AdviceFragment.class.getName();
	private EditText advice_qq;
	private EditText advice_content;
	
	/**
	 * Sent as the feedback type on every request; it stays "1" unless the caller changes it.
	 */
	private String type="1";
	/**
	 * Sent only when non-empty. Neither obj field may be null, since the request hook calls equals
	 * on both.
	 */
	private String obj_type="";
	private String obj_id="";
	
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getObj_type() {
		return obj_type;
	}

	public void setObj_type(String obj_type) {
		this.obj_type = obj_type;
	}

	public String getObj_id() {
		return obj_id;
	}

	public void setObj_id(String obj_id) {
		this.obj_id = obj_id;
	}

	public AdviceFragment()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	public static AdviceFragment newInstance()
	{
		AdviceFragment fragment=new AdviceFragment();
		
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		getRightTextView().setText(R.string.commit);
		getRightTextView().setOnClickListener(this);
		
		setCustomTitle(R.string.yjfk);
		setOnTitleClickInterface(this);
	}
	
	@Override
	public int getContentView() 
	{
		return R.layout.klmh_advice_layout;
	}
	
	@Override
	public int getBottomContentView() 
	{
		return 0;
	}

	@Override
	protected void initLayoutInfo() 
	{
		advice_qq=(EditText) findViewById(R.id.advice_qq);
		advice_content=(EditText) findViewById(R.id.advice_content);
	}
	
	@Override
	protected void initClickListener()
	{
		
	}
	

	@Override
	public void onRightClick() 
	{
		String qqStr=advice_qq.getText().toString().trim();
		String content=advice_content.getText().toString().trim();
		
		// Content is checked first, so an empty content box is reported even when the QQ field is
		// also invalid. Focus moves to whichever field failed.
		if("".equals(content))
		{
			ToastUtil.show(getActivity(), R.string.advice_error);
			advice_content.requestFocus();
		}
		else if(!StringUtils.isNumber(qqStr))
		{
			ToastUtil.show(getActivity(), R.string.advice_qq_error);
			advice_qq.requestFocus();
		}
		else
		{
			ProjectApplication.httpTaskExecutor.executeTask(commTask);
		}
	}

	@Override
	public void onHeaderClick()
	{
		
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask pluginTask,HAHttpTask.HAHttpTaskRequest request)
	{
		// Disabling commit blocks a second submit while this request runs; the post hook enables
		// it again.
		getRightTextView().setEnabled(false);
		// POST
		request.method=1;
		
		HashMap<String,String> params=new HashMap<String,String>();
		request.url=ProjectConst.PATH_COMMENT_FEEDBACK;
		// The fields are read again here instead of being passed from onRightClick, so the request
		// carries the text they hold when the task starts.
		params.put("content", advice_content.getText().toString().trim());
		params.put("qq", advice_qq.getText().toString().trim());
		
		params.put("type", this.type);
		
		if(!this.obj_id.equals(""))
		{
			params.put("obj_id", this.obj_id);
		}
		
		if(!this.obj_type.equals(""))
		{
			params.put("obj_type", this.obj_type);
		}
		// Signing uses the current user's token and secret, so a user must be signed in before
		// feedback is sent.
		request.params=CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(),ProjectApplication.getCurrentUser().getToken_secret());
	}

	@Override
	public void onHttpTaskPostPluginExecute(final HAHttpTask pluginTask,	HAHttpTask.HAHttpTaskResponse response) 
	{
		if(response.statusCode==200)
		{
			String requestData=new String(pluginTask.response.data);
			DLog.i(TAG, "requestData-->"+requestData);
			try 
			{
				final JSONObject responseJson=new JSONObject(requestData);
				int result=responseJson.optInt("code");
				// A positive code means success: the keyboard is hidden, a thanks toast is shown,
				// and after 1500 ms the screen goes back.
				if(result>0)
				{
					hideSoftInput();
					ToastUtil.show(getActivity(), "谢谢您宝贵的意见！");
					new Handler().postDelayed(new Runnable(){

						@Override
						public void run() {
							backClick();
						}}, 1500L);
				}
				else
				{
					// Server messages may contain HTML, so Html.fromHtml reduces them to plain
					// text before the toast.
					ToastUtil.show(getActivity(), Html.fromHtml(responseJson.getString("message")).toString().trim());
				}
			} 
			catch (Exception e)
			{
				DLog.e(TAG, e);
			}
		}
		// Runs after non-200 replies and after parse errors caught above, so the commit button is
		// enabled again in those cases too.
		getRightTextView().setEnabled(true);
	}
	
	@Override
	public void onChangeSkin(int skinId)
	{
		super.onChangeSkin(skinId);
		
		// Skin 0 uses the default colors and skin 1 the _black variants; any other id leaves the
		// fields' colors as they were.
		switch (skinId) 
		{
		case 0:
			advice_qq.setBackgroundResource(R.color.sys_edit_bg_color);
			advice_qq.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
			advice_qq.setTextColor(getResources().getColor(R.color.color_avatar_name));
			
			advice_content.setBackgroundResource(R.color.sys_edit_bg_color);
			advice_content.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
			advice_content.setTextColor(getResources().getColor(R.color.color_avatar_name));
			break;
		case 1:
			advice_qq.setBackgroundResource(R.color.sys_edit_bg_color_black);
			advice_qq.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			advice_qq.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			
			advice_content.setBackgroundResource(R.color.sys_edit_bg_color_black);
			advice_content.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			advice_content.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			break;

		default:
			break;
		}
		
	}
}
