/*
 * Composes a joke post from a title, body text, an optional picture and an optional kept level,
 * sends it as a multipart POST, and keeps unsent input as a draft in shared preferences.
 * onActivityCreated restores the draft. Tapping the image opens a picker dialog whose camera or
 * gallery result goes through onActivityResult into a CutImageFragment, which calls back into
 * cutImg. The commit button runs the inherited commTask: its pre hook builds the request from the
 * views and the picked path, and its post hook handles the reply. The field result is shared by
 * these steps, and only its slot 1, the picture's file path, is read here.
 */
package com.calriro.KLMaHua.fragment.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrovio.util.CommPicTool;
import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.GetFileContentType;
import com.belrovio.util.SharePreferenceUtils;
import com.belrovio.util.ToastUtil;
import com.belrovio.util.Utility;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainFragmentActivity;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.customview.CustomProgressDialog;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.calriro.project.foConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as its own title-bar listener and as the crop callback for CutImageFragment, and registers
 * itself with MainFragmentActivity as the back-select handler so backClick can prompt for a draft.
 */
public class PublishFragment extends AbsFragment implements AbsFragment.OnTitleClickInterface,CutImageFragment.CutImgInterface{

	public static final String TAG = PublishFragment.class.getName();
	
	private EditText joke_title,joke_content;
	private ImageView joke_image;
	
	private LinearLayout by_mb_layout;
	private RadioGroup rg;
	private RadioButton r1,r2,r3;
	private CheckBox keptCheckBox;
	
	//标题，内容，图片，麻币等级保存的key
	private String preferenceTitle = TAG + "_title";
	private String preferenceContent = TAG + "_content";
	private String preferencePic = TAG + "_pic";
	private String preferenceLevel = TAG + "_level";
	private String preferenceChecked = TAG + "_check";
	/**
	 * Null means no picture. It is filled by CommPicTool.getPic after a pick, or rebuilt as {null,
	 * path} from a restored draft. Submitting, saving a draft and cropping all read only index 1.
	 */
	private Object[] result;
	/**
	 * Camera requests use this code and gallery requests use REQUEST_PHOTO_CODE, so
	 * onActivityResult can tell the two sources apart.
	 */
	private int REQUEST_CODE = 1929;
	private int REQUEST_PHOTO_CODE = 1945;
	
	/**
	 * Holds the camera/gallery picker built in showPhotoAlert so the cancel button and both
	 * activity results can dismiss it.
	 */
	AlertDialog aDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public static PublishFragment newInstance() {
		PublishFragment frg = new PublishFragment();
		return frg;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		//“发表”Fragment打点
		MobclickAgent.onEvent(getActivity(), "klmh_new_menu_publish");
		setOnTitleClickInterface(this);
		super.onActivityCreated(savedInstanceState);	
		setBackTextView(R.string.cancel);
		this.getRightTextView().setText(R.string.commit);
		this.setCustomTitle(R.string.publish_str);
		joke_image.setOnClickListener(this);
		// An empty string means nothing was stored under the key, so the view keeps the text it
		// was inflated with.
		String pTitle = SharePreferenceUtils.getSharePreferencesValue(preferenceTitle);
		if(!"".equals(pTitle)) {
			joke_title.setText(pTitle);
		}
		String pContent = SharePreferenceUtils.getSharePreferencesValue(preferenceContent);
		if(!"".equals(pContent)) {
			joke_content.setText(pContent);
		}
		String picPath = SharePreferenceUtils.getSharePreferencesValue(preferencePic);
		if(!"".equals(picPath)) {
			joke_image.setImageBitmap(CommPicTool.getImageThumbnail(picPath, 120));
			// Slot 0 is left null because only the path is needed, so a restored picture is
			// uploaded and saved again like a fresh pick.
			result = new Object[]{null,picPath};
		}
		String levelTmp = SharePreferenceUtils.getSharePreferencesValue(preferenceLevel);
		boolean levelCheck = SharePreferenceUtils.getSharePreferencesBoolValue(preferenceChecked);
		// The level is restored only when the checked flag was saved as true. A stored level that
		// matches no button's score value shows the panel with no radio button selected.
		if(levelCheck && !"".equals(levelTmp)) {
			keptCheckBox.setChecked(true);
			by_mb_layout.setVisibility(View.VISIBLE);
			if(levelTmp.equals(r1.getTag())) {
				r1.setChecked(true);
			}
			if(levelTmp.equals(r2.getTag())) {
				r2.setChecked(true);
			}
			if(levelTmp.equals(r3.getTag())) {
				r3.setChecked(true);	
			}
		}
		((MainFragmentActivity) getActivity()).setBackSelectInterface(this);		
	}

	@Override
	public int getContentView() {
		return R.layout.klmh_joke_publish;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches dismiss the picker and stop on any result but RESULT_OK. The camera branch
		// also skips an empty path, while the gallery branch checks only for null.
		if (requestCode == REQUEST_CODE) {
			if (aDialog != null) {
				aDialog.dismiss();
			}
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			result = CommPicTool.getPic(data, getActivity());
			if(result[1] != null && !"".equals(result[1].toString())) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CutImageFragment fragment = CutImageFragment.newInstanse(result[1].toString(),CutImageFragment.IMG_TYPE_NORMAL);
				// A CutImageFragment already registered under its tag replaces the new instance,
				// so that one gets this callback and is shown. The transaction hides this fragment
				// and goes on the back stack.
				if(getSupportFragmentManager().findFragmentByTag(CutImageFragment.TAG)!=null) {
					fragment = (CutImageFragment) getSupportFragmentManager().findFragmentByTag(CutImageFragment.TAG);
				}
				fragment.setCiInterface(this);
				ft.add(R.id.mainframeLayout,fragment,CutImageFragment.TAG).addToBackStack(null);
				ft.show(fragment).hide(this).commitAllowingStateLoss();
			}
		}else if (requestCode == REQUEST_PHOTO_CODE) {
			if (aDialog != null) {
				aDialog.dismiss();
			}
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			result = CommPicTool.getPic(data, getActivity());
			if(result[1] != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				CutImageFragment fragment = CutImageFragment.newInstanse(result[1].toString(),CutImageFragment.IMG_TYPE_NORMAL);
				if(getSupportFragmentManager().findFragmentByTag(CutImageFragment.TAG)!=null) {
					fragment = (CutImageFragment) getSupportFragmentManager().findFragmentByTag(CutImageFragment.TAG);
				}
				fragment.setCiInterface(this);
				ft.add(R.id.mainframeLayout,fragment,CutImageFragment.TAG).addToBackStack(null);
				ft.show(fragment).hide(this).commitAllowingStateLoss();
			}
		}		
	}
	@Override
	public void onRightClick() {
		// Stays disabled until onHttpTaskPostPluginExecute ends, whatever the status, so a second
		// tap cannot start another upload while one is in flight.
		getRightTextView().setEnabled(false);
		refreshIndicator.setLoadingText("努力提交中...");
        refreshIndicator.observerHttpTask(commTask.index);
        ProjectApplication.httpTaskExecutor.executeTask(commTask);
	}

	@Override
	public void onHeaderClick() {
		
	}

	@Override
	public void onChangeSkin(int skinId) {
		super.onChangeSkin(skinId);
		// Skin ids 0 and 1 pick the two colour sets for the inputs and the kept-level panel. Any
		// other id leaves the views as they are.
		switch (skinId) {
		case 0:
			joke_title.setBackgroundResource(R.color.sys_edit_bg_color);
			joke_title.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
			joke_title.setTextColor(getResources().getColor(R.color.color_avatar_name));
			joke_content.setBackgroundResource(R.color.sys_edit_bg_color);
			joke_content.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
			joke_content.setTextColor(getResources().getColor(R.color.color_avatar_name));
			findViewById(R.id.joke_content_layout).setBackgroundResource(R.color.sys_edit_bg_color);
			keptCheckBox.setAlpha(1.0f);
			by_mb_layout.setBackgroundResource(R.drawable.tip_night);
			break;
		case 1:
			joke_title.setBackgroundResource(R.color.sys_edit_bg_color_black);
			joke_title.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			joke_title.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			joke_content.setBackgroundResource(R.color.sys_edit_bg_color_black);
			joke_content.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			joke_content.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			findViewById(R.id.joke_content_layout).setBackgroundResource(R.color.sys_edit_bg_color_black);
			keptCheckBox.setAlpha(0.5f);
			by_mb_layout.setBackgroundResource(R.drawable.tip_dark);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initLayoutInfo() {
		by_mb_layout = (LinearLayout) findViewById(R.id.by_mb_layout);
		joke_title = (EditText) findViewById(R.id.publish_title_id);
		joke_content = (EditText) findViewById(R.id.publish_content_id);
		joke_image = (ImageView) findViewById(R.id.pic_click_id);
		rg = (RadioGroup) findViewById(R.id.publish_radio_group);
		
		keptCheckBox = ((CheckBox) findViewById(R.id.check_by_id));
		String mbStr = "麻币";
		r1 = (RadioButton) findViewById(R.id.by_ws);
		r2 = (RadioButton) findViewById(R.id.by_yb);
		r3 = (RadioButton) findViewById(R.id.by_eb);
		// The score list must hold exactly three entries. Otherwise the buttons keep their layout
		// text and get no tag, so a checked button yields an empty kept_level and a saved level
		// never matches a button.
		if(foConst.SCORE_JOKE_KEPT==null||foConst.SCORE_JOKE_KEPT.length!=3) {
			ToastUtil.show(getActivity(), "麻币数据加载失败,可能是网络错误，请先连接网络！");
		}else {
			r1.setText(foConst.SCORE_JOKE_KEPT[0]+mbStr);
			r1.setTag(foConst.SCORE_JOKE_KEPT[0]);
			r2.setText(foConst.SCORE_JOKE_KEPT[1]+mbStr);
			r2.setTag(foConst.SCORE_JOKE_KEPT[1]);
			r3.setText(foConst.SCORE_JOKE_KEPT[2]+mbStr);
			r3.setTag(foConst.SCORE_JOKE_KEPT[2]);
		}
	}

	@Override
	protected void initClickListener() {
		findViewById(R.id.check_by_id).setOnClickListener(this);
		joke_image.setOnClickListener(this);
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskRequest request) {
		request.method = 1;
		HashMap<String, String> params = new HashMap<String, String>();
		
		request.url = ProjectConst.PATH_JOKE_PUBLISH;
		// If no button is checked or the button has no tag, kept_level stays empty.
		RadioButton btn = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		String kept_level = "";
		if(btn!=null&&btn.getTag()!=null) {
			kept_level = btn.getTag().toString();
		}
		DLog.i(TAG, "kept_level-->"+kept_level);
		params.put("title", ""+joke_title.getText().toString().trim());
		params.put("content", ""+joke_content.getText().toString().trim());
		// With the box unchecked the server gets "0". With the box checked but no button selected
		// it gets an empty string.
		if(keptCheckBox.isChecked()) {
			params.put("kept_level", kept_level);
		}else {
			params.put("kept_level", "0");
		}
		
		HashMap<String, Object> files = new HashMap<String, Object>();
		
		// A picture is attached only when a non-empty path exists. The empty-string check covers a
		// path restored or picked as "".
		if(result!=null&&result[1]!=null&&!"".equals(result[1])) {
			String filePath = result[1].toString();
			// The name keeps the leading slash. For example "/sdcard/pic/a.jpg" gives "/a.jpg",
			// and the content type is looked up from that name.
			String fileName = filePath.substring(filePath.lastIndexOf("/"));
			HAHttpTask.HAFormPostFile postFile = task.new HAFormPostFile();
			postFile.fileName = fileName;
			postFile.filePath = filePath;
			postFile.contentType = GetFileContentType.getFileContentType(fileName);
			
			files.put("publish_img", postFile);
		}
		request.files = files;
		// The plain parameter map is replaced by the map from CommTool.generateXsign, built from
		// the URL, the fields and the current user's token and token secret.
		request.params = CommTool.generateXsign(request.url, params,ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());			
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task,
			HAHttpTask.HAHttpTaskResponse response) {
		// A status other than 200 only re-enables the button, with no message shown. JSON errors
		// and a missing "message" are logged and likewise end with the button enabled.
		if(response.statusCode == 200) {
			String requestData = new String(task.response.data);
			DLog.i(TAG, "requestData-->"+requestData);
			JSONObject responseJson;
			try {
				responseJson = new JSONObject(requestData);
				int code = responseJson.optInt("code");
				// A positive code counts as success. Otherwise the server's message is shown as a
				// toast with HTML stripped and surrounding whitespace trimmed.
				if(code>0) {
					//发表成功后给麻花总数+1
					int jokeNum = ProjectApplication.getCurrentUser().getTotalJokeNum();
					ProjectApplication.getCurrentUser().setTotalJokeNum(jokeNum+1);
					
					CustomProgressDialog.createDialog(getActivity()).setMessage(getString(R.string.publish_success)).setImageView(R.drawable.checkin_ok)
					.showDelay(1500);
					CommPicTool.deleteAll();
					// Waits the same 1500 ms the success dialog is delayed by. It then clears the
					// stored draft, the text fields, result and the checkbox. Because everything
					// is empty, the following backClick finds nothing to save and leaves without
					// asking.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							((MainFragmentActivity) getActivity()).setBackSelectInterface(null);
							SharePreferenceUtils.setSharePreferencesValue(preferenceTitle,null);
							SharePreferenceUtils.setSharePreferencesValue(preferenceContent,null);
							SharePreferenceUtils.setSharePreferencesValue(preferencePic,null);
							SharePreferenceUtils.setSharePreferencesValue(preferenceLevel,null);
							SharePreferenceUtils.setSharePreferencesValue(preferenceChecked,false);
							joke_title.setText(null);
							joke_content.setText(null);
							result = null;
							keptCheckBox.setChecked(false);
							PublishFragment.this.backClick();
							
						}
					}, 1500);					
				}else {
					ToastUtil.show(getActivity(),Html.fromHtml(responseJson.getString("message")).toString().trim());
				}			
			} catch (Exception e) {
				DLog.e(TAG, e);
			}			
		}
		getRightTextView().setEnabled(true);
	}

	@Override
	public int getBottomContentView() {
		return 0;
	}

	@Override
	public void onClick(View v) {
		// Serves both the fragment's views and the picker dialog's camera, photo and cancel
		// buttons, which showPhotoAlert points at this listener.
		Intent intent ;
		super.onClick(v);
		switch (v.getId()) { 
		case R.id.pic_click_id:
			if(Utility.isSDcardExist()) {
				showPhotoAlert();
			}else {
				ToastUtil.show(getActivity(), "亲，SD卡不存在，此功能不可用哦！");
			}
			break;
		case R.id.check_by_id:
			// The kept-level panel follows the checkbox. INVISIBLE keeps the panel's space in the
			// layout.
			by_mb_layout.setVisibility(((CheckBox)v).isChecked()?View.VISIBLE:View.INVISIBLE);
			break;
		case R.id.camera:
			intent = CommPicTool.getPicIntent(getActivity());
			startActivityForResult(intent, REQUEST_CODE);		
			break;
		case R.id.photo:
			intent = CommPicTool.getPicContentIntent(getActivity());
			startActivityForResult(intent, REQUEST_PHOTO_CODE);
			break;
		case R.id.cancel:
			aDialog.dismiss();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void cutImg(int degree,Bitmap bitmap) {
		// The file at the picked path is rotated on disk by the given degree and the thumbnail is
		// read back from it at size 120. The passed bitmap is only recycled here, never displayed.
		if(result!=null&&!result[1].equals("")) {
			String path = result[1].toString();
			CommPicTool.rotateBitmap(path, degree);
			joke_image.setImageBitmap(CommPicTool.getImageThumbnail(path, 120));
		}
		if(bitmap!=null) {
			bitmap.recycle();
		}
	}

	@Override
	public void reload() {}
	
	private void showPhotoAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.klmh_photo_alert_layout, null);
		builder.setView(view);
		aDialog = builder.create();
		aDialog.show();
		// Skin 1 restyles all three dialog buttons with the dark background and title colour.
		// Other skins keep the layout's styling.
		if(1==AccountStorage.getInstance().skinId) {
			aDialog.findViewById(R.id.camera).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.camera)).setTextColor(getResources().getColor(R.color.color_list_title_black));
			aDialog.findViewById(R.id.photo).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.photo)).setTextColor(getResources().getColor(R.color.color_list_title_black));
			aDialog.findViewById(R.id.cancel).setBackgroundResource(R.drawable.sys_user_center_button_black);
			((Button) aDialog.findViewById(R.id.cancel)).setTextColor(getResources().getColor(R.color.color_list_title_black));
		}
		aDialog.findViewById(R.id.camera).setOnClickListener(this);
		aDialog.findViewById(R.id.photo).setOnClickListener(this);
		aDialog.findViewById(R.id.cancel).setOnClickListener(this);
	}
	/**
	 * The dialog listeners call this to reach AbsFragment.backClick directly. Calling backClick
	 * from them would run the override below and show the draft prompt again.
	 */
	public void backClickTemp() {
		super.backClick();
	}
	
	@Override
	public void backClick() {
		// The level is read before the dialog opens and copied into a final local, so the save
		// listener stores the selection as it was when back was pressed.
		String kept_level = "";
		RadioButton rb = (RadioButton) findViewById(rg.getCheckedRadioButtonId());
		if(rb!=null&&rb.getTag()!=null) {
			kept_level = rb.getTag().toString();
		}
		final String kept_level_final = kept_level;
		// Leaves at once only when title and content are empty, no picture path is held and the
		// box is unchecked. Ticking the box alone, with everything else empty, still brings up the
		// prompt.
		if(!("".equals(joke_title.getText().toString())&&"".equals(joke_content.getText().toString())
				&&(result==null||result.length!=2||result[1]==null)&&!keptCheckBox.isChecked())) {
			// Don't save deletes the picture files and clears every draft key before leaving.
			// Cancel only closes the dialog. Save stores the current input before leaving.
			AlertDialog dialog = new AlertDialog.Builder(ProjectApplication.mainActivity).setTitle("温馨提示").setMessage("是否保存草稿?")
					.setNegativeButton("不保存",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								CommPicTool.deleteAll();
								SharePreferenceUtils.setSharePreferencesValue(preferenceTitle,null);
								SharePreferenceUtils.setSharePreferencesValue(preferenceContent,null);
								SharePreferenceUtils.setSharePreferencesValue(preferencePic,null);
								SharePreferenceUtils.setSharePreferencesValue(preferenceLevel,null);
								SharePreferenceUtils.setSharePreferencesValue(preferenceChecked,false);
								backClickTemp();
							}
						}).setNeutralButton("取消",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("保存",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharePreferenceUtils.setSharePreferencesValue(preferenceTitle,joke_title.getText().toString());
								SharePreferenceUtils.setSharePreferencesValue(preferenceContent,joke_content.getText().toString());
								if(result!=null&&result.length==2&&result[1]!=null) {
									SharePreferenceUtils.setSharePreferencesValue(preferencePic,result[1].toString());
								}
								// The level is stored with checked=true only when the box is
								// ticked and the level isn't "0". A ticked box with no selection
								// stores "" as checked, which onActivityCreated then skips because
								// the level is empty.
								if(keptCheckBox.isChecked()&&!"0".equals(kept_level_final)) {
									SharePreferenceUtils.setSharePreferencesValue(preferenceLevel,kept_level_final);
									SharePreferenceUtils.setSharePreferencesValue(preferenceChecked,true);
								}else {
									SharePreferenceUtils.setSharePreferencesValue(preferenceLevel,null);
									SharePreferenceUtils.setSharePreferencesValue(preferenceChecked,false);
								}
								ToastUtil.show(ProjectApplication.mContext, "已存草稿！");
								backClickTemp();
							}
						}).create();
			// Taps outside the dialog don't close it, so the user must pick one of the three
			// buttons.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}else {
			super.backClick();
		}
	}
}
