/*
 * Shows the signed-in user's profile and lets the user change the QQ number, the mobile number or
 * the avatar. The fragment's own pre and post plugin callbacks build a signed GET for the profile,
 * parse the reply and fill the views. Edits go through ModifyUserInfoTask, which posts one field
 * chosen by the shared taskType. taskType must be set (by showModifyQQ or cutImg) before
 * modifyUserInfo runs. Avatar changes flow from a source-chooser dialog to the camera or gallery,
 * then to CutImageFragment, then to cutImg, which saves a temp file for upload.
 */
package com.calriro.KLMaHua.fragment.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.util.CommPicTool;
import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.FileUtil;
import com.belrovio.util.GetFileContentType;
import com.belrovio.util.StringUtils;
import com.belrovio.util.ToastUtil;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.main.CutImageFragment;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class UserInfoFragment extends AbsFragment implements CutImageFragment.CutImgInterface {

	public static String TAG = UserInfoFragment.class.getName();

	private ImageView avatar_id_image;
	private Button avatar_id_btn,qq_num_btn,mobile_phone_btn,nick_btn,sex_btn,email_btn;
	private TextView qq_num ,mobile_phone,nick_name,gender,email;

	private EditText modifyText;

	/**
	 * Filled by CommPicTool.getPic in onActivityResult; index 1 holds the picked image path, which
	 * cutImg reads again to take the file extension.
	 */
	private Object[] result;
	/**
	 * The two request codes let onActivityResult tell a camera result apart from a gallery result.
	 */
	private int REQUEST_CODE = 1929;
	private int REQUEST_PHOTO_CODE = 1945;
	
	/**
	 * Selects which field the next ModifyUserInfoTask posts; the task copies it when constructed.
	 */
	private TASK_TYPE taskType;
	
	/**
	 * The QQ/phone edit dialog; the cancel button dismisses it, and modifyUserInfo hands it to the
	 * task so the task can dismiss it after the server replies.
	 */
	private AlertDialog customDialog;

	/**
	 * The camera/gallery chooser built by showPhotoAlert; it is dismissed before either picker
	 * starts.
	 */
	AlertDialog aDialog =null;
	
	/**
	 * Path of the cropped avatar written by cutImg; it is uploaded, shown as a thumbnail on
	 * success, and deleted in onDestroyView.
	 */
	private String fileTmpPath;

	public static UserInfoFragment newInstance() {
		return new UserInfoFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setReloadAble(true);
		super.onActivityCreated(savedInstanceState);
		setCustomTitle(R.string.user_info_title);

		reload();
	}

	/**
	 * optString yields an empty string both for a missing key and for an empty value, so either
	 * case shows R.string.default_str; for example {"email":""} shows the default text.
	 */
	private String getRes(JSONObject dataJson, String name) {
		return "".equals(dataJson.optString(name)) ? getString(R.string.default_str):dataJson.optString(name);
	}

	/**
	 * Nothing changes when the reply has no "data" object. Gender 1 shows "女"; any other value,
	 * including a missing key (optInt gives 0), shows "男". nick_name gets no default, so a missing
	 * name shows as empty.
	 */
	private void loadUserInfo(JSONObject requestJson) {
		JSONObject dataJson = requestJson.optJSONObject("data");
		if (dataJson != null) {
			ImageLoader.getInstance().displayImage(dataJson.optString("avatar"), avatar_id_image);
			nick_name.setText(dataJson.optString("nick_name"));
			gender.setText(dataJson.optInt("gender") == 1 ? "女":"男");
			email.setText(getRes(dataJson, "email"));
			qq_num.setText(getRes(dataJson,"qq_num"));
			mobile_phone.setText(getRes(dataJson, "mobile_phone"));
		}
	}
	
	/**
	 * Both branches parse the returned intent the same way and push CutImageFragment into
	 * mainframeLayout while hiding this fragment. The back-stack entry lets Back return here.
	 * setCiInterface(this) makes the crop screen call cutImg. The camera branch also skips an
	 * empty path; the gallery branch checks only for null.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE){
			//相机拍完回调返回code
			result = CommPicTool.getPic(data, getActivity());
			//切图操作
			if(result[1] != null && !"".equals(result[1].toString())){
				//启动切图UI
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CutImageFragment fragment = CutImageFragment.newInstanse(result[1].toString(),CutImageFragment.IMG_TYPE_CUT);
				fragment.setCiInterface(this);
				ft.add(R.id.mainframeLayout, fragment, CutImageFragment.TAG).addToBackStack(null);
				// commitAllowingStateLoss lets the commit go ahead when the activity state was
				// already saved, which can happen while returning from the picker; a plain commit
				// would throw IllegalStateException then.
				ft.show(fragment).hide(this).commitAllowingStateLoss();
			}
		} else if (requestCode ==  REQUEST_PHOTO_CODE) {
			//相册选图回调返回code
			result = CommPicTool.getPic(data, getActivity());
			//切图操作
			if(result[1] != null){
				//启动切图UI
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CutImageFragment fragment = CutImageFragment.newInstanse(result[1].toString(),CutImageFragment.IMG_TYPE_CUT);
				fragment.setCiInterface(this);
				ft.add(R.id.mainframeLayout, fragment, CutImageFragment.TAG).addToBackStack(null);
				ft.show(fragment).hide(this).commitAllowingStateLoss();
			}
		}
	}

	@Override
	public int getContentView() {
		return R.layout.klmh_userinfo_layout;
	}

	/**
	 * One handler serves the fragment's buttons and the buttons of both dialogs, because each sets
	 * this as its listener. The ok case submits using whatever taskType showModifyQQ stored.
	 * super.onClick runs after every id, handled or not.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.camera:
			if(aDialog !=null){
				aDialog.dismiss();
			}
			intent = CommPicTool.getPicIntent(getActivity());
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.photo:
			if(aDialog !=null){
				aDialog.dismiss();
			}
			intent = CommPicTool.getPicContentIntent(getActivity());
			startActivityForResult(intent, REQUEST_PHOTO_CODE);
			break;
		case R.id.cancel:
			if (customDialog != null) {
				customDialog.dismiss();
			}
			if(aDialog !=null){
				aDialog.dismiss();
			}
			break;
		case R.id.avatar_id_btn:
			// Changing the avatar is offered only when an SD card is present; otherwise a toast is
			// shown.
			if (Utility.isSDcardExist()) {
				showPhotoAlert();
			}else{
				ToastUtil.show(getActivity(), "亲，SD卡不存在，此功能不可用哦！");
			}
			break;
		case R.id.qq_num_btn:
			//修改QQ号码
			showModifyQQ(TASK_TYPE.QQ, qq_num.getText().toString());
			break;
		case R.id.mobile_phone_btn:
			//修改手机号码
			showModifyQQ(TASK_TYPE.PHONE, mobile_phone.getText().toString());
			break;
		case R.id.ok:
			modifyUserInfo();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 修改QQ相关操作处理
	 */
	public void showModifyQQ(TASK_TYPE type,String content){
		// taskType is stored first so that a later ok tap, through onClick and modifyUserInfo,
		// posts the matching field.
		taskType = type;
		String title = "";
		if (taskType == TASK_TYPE.QQ) {
			//修改QQ号
			title = "修改QQ";
		} else {
			//修改手机号
			title = "修改手机号";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.klmh_userinfo_modify_qq_phone,null);
		TextView qqPhoneTitle = (TextView) view.findViewById(R.id.title_id);
		qqPhoneTitle.setText(title);
		qqPhoneTitle.setHint(title);
		modifyText = (EditText)view.findViewById(R.id.qq_phone);
		// A current value of exactly "-" opens the field empty; any other text is prefilled for
		// editing.
		if (content.equals("-")) {
			modifyText.setText("");
		} else {
			modifyText.setText(content);
		}
		Button cancel = (Button) view.findViewById(R.id.cancel);
		Button ok = (Button) view.findViewById(R.id.ok);
		// Both buttons route to onClick, where R.id.cancel dismisses the dialogs and R.id.ok
		// submits.
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		// Skin 1 recolours the dialog for the dark skin; any other skin keeps the layout's own
		// colours.
		if (1==AccountStorage.getInstance().skinId) 
		{
			view.setBackgroundResource(R.color.sys_default_bg_color_black);
			modifyText.setBackgroundResource(R.color.sys_edit_bg_color_black);
			modifyText.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			modifyText.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			qqPhoneTitle.setTextColor(getResources().getColor(R.color.sys_default_text_color_black));

			cancel.setBackgroundResource(R.drawable.sys_button_cancel_black);
			cancel.setTextColor(getResources().getColor(R.color.sys_default_text_color_black));
			ok.setBackgroundResource(R.drawable.sys_button_cancel_black);
			ok.setTextColor(getResources().getColor(R.color.sys_default_text_color_black));

			view.findViewById(R.id.btn_top_view).setBackgroundResource(R.color.color_action_top_black);
			view.findViewById(R.id.btn_split_view).setBackgroundResource(R.color.color_action_top_black);

		}
		
		builder.setView(view);
		// A new dialog replaces the previous reference on each call; cancel and modifyUserInfo use
		// the latest one.
		customDialog = builder.create();
		customDialog.show();
	}

	@Override
	public void onChangeSkin(int skinId) {
		// Skins 0 and 1 set backgrounds and text colours. Any other id skips the switch, but the
		// paddings below are still applied. setBackgroundResource can reset a view's padding to
		// the new drawable's padding, so the paddings are set again after the backgrounds. The
		// avatar button takes ui_text_left as its left padding instead of button_padding.
		int rightpadding = (int) getResources().getDimension(R.dimen.button_right_padding);
		int basepadding = (int) getResources().getDimension(R.dimen.button_padding);
		switch (skinId ) {
			case 0:
				avatar_id_btn.setBackgroundResource(R.drawable.sys_user_center_button);
				qq_num_btn.setBackgroundResource(R.drawable.sys_user_center_button);
				mobile_phone_btn.setBackgroundResource(R.drawable.sys_user_center_button);
				nick_btn.setBackgroundResource(R.drawable.sys_user_center_button);
				sex_btn.setBackgroundResource(R.drawable.sys_user_center_button);
				email_btn.setBackgroundResource(R.drawable.sys_user_center_button);

				avatar_id_btn.setTextColor(getResources().getColor(R.color.color_list_title));
				qq_num_btn.setTextColor(getResources().getColor(R.color.color_avatar_name));
				mobile_phone_btn.setTextColor(getResources().getColor(R.color.color_avatar_name));
				nick_btn.setTextColor(getResources().getColor(R.color.color_avatar_name));
				sex_btn.setTextColor(getResources().getColor(R.color.color_avatar_name));
				email_btn.setTextColor(getResources().getColor(R.color.color_avatar_name));

				nick_name.setTextColor(getResources().getColor(R.color.color_list_title));
				gender.setTextColor(getResources().getColor(R.color.color_list_title));
				email.setTextColor(getResources().getColor(R.color.color_list_title));
				qq_num.setTextColor(getResources().getColor(R.color.color_list_title));
				mobile_phone.setTextColor(getResources().getColor(R.color.color_list_title));
				break;
			case 1:
				avatar_id_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				qq_num_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				mobile_phone_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				nick_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				sex_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				email_btn.setBackgroundResource(R.drawable.sys_user_center_button_black);
				avatar_id_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				qq_num_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				mobile_phone_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				nick_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				sex_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				email_btn.setTextColor(getResources().getColor(R.color.color_list_title_black));
				nick_name.setTextColor(getResources().getColor(R.color.color_list_title_black));
				gender.setTextColor(getResources().getColor(R.color.color_list_title_black));
				email.setTextColor(getResources().getColor(R.color.color_list_title_black));
				qq_num.setTextColor(getResources().getColor(R.color.color_list_title_black));
				mobile_phone.setTextColor(getResources().getColor(R.color.color_list_title_black));

				break;
		}

		avatar_id_btn.setPadding((int)getResources().getDimension(R.dimen.ui_text_left), 0, rightpadding, 0);
		qq_num_btn.setPadding(basepadding, 0, rightpadding, 0);
		mobile_phone_btn.setPadding(basepadding, 0, rightpadding, 0);
		nick_btn.setPadding(basepadding, 0, rightpadding, 0);
		sex_btn.setPadding(basepadding, 0, rightpadding, 0);
		email_btn.setPadding(basepadding, 0, rightpadding, 0);

		super.onChangeSkin(skinId);
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void initLayoutInfo() {
		// Binds every view field; loadUserInfo, onChangeSkin and initClickListener use these
		// fields without null checks.
		avatar_id_image = (ImageView) findViewById(R.id.avatar_id);
		avatar_id_btn = (Button)findViewById(R.id.avatar_id_btn);
		qq_num_btn = (Button)findViewById(R.id.qq_num_btn);
		qq_num = (TextView)findViewById(R.id.qq_num);
		mobile_phone_btn = (Button)findViewById(R.id.mobile_phone_btn);
		mobile_phone = (TextView) findViewById(R.id.mobile_phone);

		nick_name = (TextView) findViewById(R.id.nick_name);
		gender = (TextView) findViewById(R.id.gender);
		email = (TextView) findViewById(R.id.email);

		nick_btn = (Button) findViewById(R.id.nick_btn);
		sex_btn = (Button) findViewById(R.id.sex_btn);
		email_btn = (Button) findViewById(R.id.email_btn);

	}


	@Override
	protected void initClickListener() {
		// Only the avatar, QQ and phone rows take clicks; the nickname, gender and email rows are
		// display only.
		avatar_id_btn.setOnClickListener(this);
		qq_num_btn.setOnClickListener(this);
		mobile_phone_btn.setOnClickListener(this);
		
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
		// Builds the profile request as a GET with no extra parameters, signed by generateGetXsign
		// with the current user's token and token secret.
		request.url = ProjectConst.PATH_JOKE_USER_INFO;
		HashMap<String, String> hashPrams = new HashMap<String, String>();
		// 0: GET
		request.method = 0;
		request.params = CommTool.generateGetXsign(request.url, hashPrams,
                ProjectApplication.getCurrentUser().getToken(),
                ProjectApplication.getCurrentUser().getToken_secret());
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
		// A 200 reply with a positive "code" fills the views; a code of zero or below shows the
		// server's "message". A parse failure is only logged. Any other status shows the
		// network-error toast.
		if(response.statusCode == 200){
			String requestData = new String(task.response.data);
			try {
				JSONObject requestJson = new JSONObject(requestData);
				int code = requestJson.optInt("code");
				if (code > 0) {
					loadUserInfo(requestJson);
				} else {
					ToastUtil.show(getActivity(), requestJson.optString("message"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				DLog.e(TAG, e);
			}
		}else{
			ToastUtil.show(getActivity(), R.string.network_exception_str);
		}
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}
	
	/**只适用于修改头像
	 * 切图参数
	 */
	@Override
	public void cutImg(int rotation, Bitmap bitmap) {
		// Called by CutImageFragment with the cropped bitmap; rotation is not used. The file name
		// is md5(TAG) plus the original extension, so "/x/IMG_1.jpg" becomes <user database
		// folder>/<md5 of TAG>.jpg. Each crop with the same extension therefore overwrites one
		// file. The step then sets taskType to AVATAR and submits.
		if (result != null
				&& !result[1].equals("")) {
			String fileName = result[1].toString();
			fileTmpPath = CommTool.getUserDatabaseFolder()
					+ File.separator + StringUtils.md5(TAG)
					+ fileName.substring(fileName.lastIndexOf("."));
			CommPicTool.saveToFile(fileTmpPath, bitmap);
			taskType = TASK_TYPE.AVATAR;
			modifyUserInfo();
		}
	}
	
	/**
	 * Picks the endpoint, the form fields and the success handling in ModifyUserInfoTask.
	 */
	enum TASK_TYPE {
		QQ,PHONE,AVATAR
	}
	
	/**
	 * 提交数据到后台
	 */
	public void modifyUserInfo(){
		// The same object serves as both pre and post plugin, so the request it builds and the
		// reply it handles share one captured type. The fragment is the canceler.
		ModifyUserInfoTask modifyUserInfoTask = new ModifyUserInfoTask(customDialog);
		HAHttpTask task = new HAHttpTask();
		task.canceler = this;
		task.addPostPlugin(modifyUserInfoTask);
		task.addPrePlugin(modifyUserInfoTask);
		ProjectApplication.httpTaskExecutor.executeTask(task);
	}

	/**
	 * Copies taskType when built, so a later change does not alter a pending request. It still
	 * reads modifyText and fileTmpPath from the fragment at the time it runs.
	 */
	public class ModifyUserInfoTask implements HAHttpTaskPrePlugin,
			HAHttpTaskPostPlugin {
		
		AlertDialog dialog;
		
		TASK_TYPE type = taskType;
		
		public ModifyUserInfoTask(AlertDialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onHttpTaskPrePluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskRequest request) {
			// The URL and the fields are chosen from the taskType held when this task was
			// created. Whatever showModifyQQ or cutImg set before then decides whether this
			// posts QQ, phone or avatar.
			request.url = (type == TASK_TYPE.QQ) ? ProjectConst.PATH_JOKE_USER_MODIFY_QQNUM :
				((type == TASK_TYPE.PHONE) ? ProjectConst.PATH_JOKE_USER_MODIFY_MOBILEPHONE : ProjectConst.PATH_JOKE_USER_MODIFY_AVATARFORUSER);
			
			// 1: POST
			request.method = 1;
			// QQ and phone send a single form field. The avatar sends no fields and attaches the
			// file under "avatar_file".
			HashMap<String, String> hashPrams = new HashMap<String, String>();
			
			if(type == TASK_TYPE.QQ){
				hashPrams.put("qq_num", modifyText.getText().toString().trim());
			}else if(type == TASK_TYPE.PHONE){
				hashPrams.put("mobile_phone", modifyText.getText().toString().trim());
			}else{
				HashMap<String, Object> files = new HashMap<String, Object>();
				String localPath = fileTmpPath;
				// The substring starts at the last slash, so the name keeps it: "/data/a/b.jpg"
				// gives "/b.jpg". The content type is looked up from that name.
				String fileName = localPath.substring(localPath.lastIndexOf("/"));
				HAHttpTask.HAFormPostFile f1 = task.new HAFormPostFile();
				f1.fileName = fileName;
				f1.filePath = localPath;
				f1.contentType = GetFileContentType.getFileContentType(fileName);
				files.put("avatar_file", f1);
				request.files = files;
			}
            // The signature covers the URL and hashPrams only; for an avatar the map is empty, so
            // the file is not part of it.
            request.params = CommTool.generateXsign(request.url, hashPrams,
                    ProjectApplication.getCurrentUser().getToken(),
                    ProjectApplication.getCurrentUser().getToken_secret());
		}

		@Override
		public void onHttpTaskPostPluginExecute(HAHttpTask task,
				HAHttpTask.HAHttpTaskResponse response) {
			// When the code is positive, QQ and phone copy the edited text into the view. An
			// avatar stores the server's "avatar" URL on the current user and shows a 120
			// thumbnail of the local file. The server message toast appears for any code. The
			// dialog is dismissed on every path, including errors.
			if (response.statusCode == 200) {
				String requestData = new String(task.response.data);
				DLog.i(TAG, "requestData-->" + requestData);
				try {
					JSONObject requestJson = new JSONObject(requestData);
					int code = requestJson.optInt("code");
					if (code > 0) {
						//Success
						if (type == TASK_TYPE.QQ) {
							qq_num.setText(modifyText.getText());
						} else if (type == TASK_TYPE.PHONE) {
							mobile_phone.setText(modifyText.getText());
						} else {
							JSONObject jObject = requestJson.optJSONObject("data");
							String pathAvar = jObject.optString("avatar");
							ProjectApplication.getCurrentUser().setAvatar(pathAvar);
							avatar_id_image.setImageBitmap(CommPicTool.getImageThumbnail(fileTmpPath, 120));
						}
					}
					ToastUtil.show(getActivity(), requestJson.optString("message"));
				} catch (Exception e) {
					e.printStackTrace();
					DLog.e(TAG, e);
				}
			} else {
				ToastUtil.show(getActivity(), R.string.network_exception_str);
			}
			
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the cropped avatar file when the view goes away; fileTmpPath stays null if no
		// crop was made.
		DLog.i(TAG, "FileUtil.deleteFile(fileTmpPath)");
		FileUtil.deleteFile(fileTmpPath);
	}

	/**
	 * 提供拍照方式 选择对话框
	 */
	private void showPhotoAlert(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.klmh_photo_alert_layout,null);
		builder.setView(view);
		aDialog = builder.create();
		// The dialog is shown before its buttons are looked up, because a dialog's views given
		// through setView are installed only once it is created or shown.
		aDialog.show(); 
		if (1==AccountStorage.getInstance().skinId) 
		{
			aDialog.findViewById(R.id.camera).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.camera)).setTextColor(getResources().getColor(R.color.color_list_title_black));
			aDialog.findViewById(R.id.photo).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.photo)).setTextColor(getResources().getColor(R.color.color_list_title_black));
			aDialog.findViewById(R.id.cancel).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.cancel)).setTextColor(getResources().getColor(R.color.color_list_title_black));
		}
		
		// The chooser's buttons go to onClick, where camera and photo start pickers under their
		// request codes.
		aDialog.findViewById(R.id.camera).setOnClickListener(this);
		aDialog.findViewById(R.id.photo).setOnClickListener(this);
		aDialog.findViewById(R.id.cancel).setOnClickListener(this);
		
	}

}
