/*
 * Shows one joke at a time for the user to vote on, and lets users who may not audit yet apply for
 * it. The inherited commTask runs once at start and again for each vote. The overridden pre hook
 * fills its request, and the post hook reads the reply, which carries both the user's audit status
 * and the next joke. The status field carries the vote code from the click or touch handlers into
 * the request and is reset to -1 after every reply. The right title button either sends an
 * application through the inner plugin class or sends a report vote.
 */
package com.calriro.KLMaHua.fragment.main;

import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrovio.util.CommTool;
import com.belrovio.util.DLog;
import com.belrovio.util.ToastUtil;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.activity.MainBaseFragmentActivity;
import com.calriro.KLMaHua.fragment.absfragment.AbsFragment;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.KLMaHua.fragment.joke.JokeListViewHolder;
import com.calriro.customview.ImageTextButton;
import com.calriro.project.ProjectApplication;
import com.calriro.project.ProjectConst;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPostPlugin;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskPrePlugin;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class AuditFragment extends AbsFragment implements AbsFragment.OnTitleClickInterface, MainBaseFragmentActivity.OnTouchMoveLeftListener {

	public static final String TAG = AuditFragment.class.getName();

	private LinearLayout no_audit_layout;
	private LinearLayout un_apply_layout;
	private LinearLayout un_apply_content;
	private LinearLayout apply_content;
	private LinearLayout apply_success_content;
	private View audit_content_layout;
	private EditText qqEditText;

	protected JokeListViewHolder viewHolder = new JokeListViewHolder();

	/**
	 * Vote code for the next request: -1 means a plain fetch, 1 comes from the funny button, 2
	 * from the not-funny button, 3 from the right button and 4 from a touch-move-left.
	 */
	private int status = -1;
	/**
	 * True when there is no joke to vote on or the last fetch failed; executeAudit then shows the
	 * empty layout instead of sending a vote.
	 */
	private boolean noAudit = false;

	/**
	 * Joke currently shown; its joke_id goes with the next vote, and it is null after a failure or
	 * when nothing waits.
	 */
	private JokeListModel.JokesModel joksModel;

	private ImageTextButton funnyBtn;
	private ImageTextButton noFunnyBtn;

	/**
	 * Set from the reply's auditerAuth; only "need_apply" makes the right button send an
	 * application, and any other value makes it send vote 3.
	 */
	private String applyStatus = "pass";// "un_apply:未申请审核";"need_apply:需要申请";"pass:通过审核";

	public AuditFragment() {

	}

	public static AuditFragment newInstance() {
		AuditFragment tmp = new AuditFragment();

		return tmp;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		MobclickAgent.onEvent(getActivity(), "klmh_new_menu_audit");
		setOnTitleClickInterface(this);
		setOnTouchMoveLeftListener(this);
		this.setReloadAble(true);
		super.onActivityCreated(savedInstanceState);
		this.setCustomTitle(R.string.audit_str);
		if (this.getBottomView() != null) {
			getBottomView().setVisibility(View.GONE);
		}
		// The holder is set to detail and audit mode with no listener before init binds it to the
		// content layout, whose tag then points back to it.
		viewHolder.setListener(null);
		viewHolder.setContext(ProjectApplication.mainActivity.getApplicationContext());
		viewHolder.setTag(this.getActivity());
		viewHolder.setDetailJoke(true);
		viewHolder.setAudit(true);

		audit_content_layout = this.getView().findViewById(R.id.audit_content_layout);
		audit_content_layout.setTag(viewHolder);
		viewHolder.init(audit_content_layout);
		// First fetch: status is still -1 and no joke is loaded, so the request carries neither
		// status nor joke_id.
		ProjectApplication.httpTaskExecutor.executeTask(this.commTask);
	}

	@Override
	public int getContentView() {
		return R.layout.klmh_joke_audit;
	}

	@Override
	public void onRightClick() {
		// Blocks repeat taps; each of the two post hooks turns the button back on at its end,
		// including after a non-200 response.
		this.getRightTextView().setEnabled(false);
		if ("need_apply".equals(applyStatus)) {
			HAHttpTask applyTask = new HAHttpTask();
			applyTask.flag = "applyTask";
			applyTask.canceler = this;
			// One class serves as both plugins; two separate instances are registered, and both
			// read the fragment's fields.
			applyTask.addPrePlugin(new ApplyTaskPrePluginExecute());
			applyTask.addPostPlugin(new ApplyTaskPrePluginExecute());
			ProjectApplication.httpTaskExecutor.executeTask(applyTask);
		} else {
			this.executeAudit(3);
		}
	}

	@Override
	public void onHeaderClick() {

	}

	@Override
	public void onChangeSkin(int flag) {
		super.onChangeSkin(flag);
		// Flag 1 switches the edit box, vote buttons and divider to the _black resources and flag
		// 0 to the default ones; other values change nothing here.
		switch (flag) {
		case 0: {
			qqEditText.setBackgroundResource(R.color.sys_edit_bg_color);
			qqEditText.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color));
			qqEditText.setTextColor(getResources().getColor(R.color.color_avatar_name));
			funnyBtn.setBackgroundResource(R.drawable.sys_audit_funny_bg);
			noFunnyBtn.setBackgroundResource(R.drawable.sys_audit_nofunny_bg);
			findViewById(R.id.audit_split_view).setBackgroundResource(R.color.color_comment_stroke);
		}
			break;
		case 1: {
			qqEditText.setBackgroundResource(R.color.sys_edit_bg_color_black);
			qqEditText.setHintTextColor(getResources().getColorStateList(R.color.edit_text_hint_color_black));
			qqEditText.setTextColor(getResources().getColor(R.color.sys_edit_color_black));
			funnyBtn.setBackgroundResource(R.drawable.sys_button_drawable_black);
			noFunnyBtn.setBackgroundResource(R.drawable.sys_button_drawable_black);
			findViewById(R.id.audit_split_view).setBackgroundResource(R.color.color_comment_stroke_black);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLayoutInfo() {
		// These fields are null until this runs, and onChangeSkin, executeAudit and the post hook
		// use them directly.
		funnyBtn = (ImageTextButton) findViewById(R.id.funny_btn);
		noFunnyBtn = (ImageTextButton) findViewById(R.id.nofunny_btn);
		no_audit_layout = (LinearLayout) findViewById(R.id.no_audit_layout);
		un_apply_layout = (LinearLayout) findViewById(R.id.un_apply_layout);
		un_apply_content = (LinearLayout) findViewById(R.id.un_apply_content);
		apply_content = (LinearLayout) findViewById(R.id.apply_content);
		apply_success_content = (LinearLayout) findViewById(R.id.apply_success_content);
		qqEditText = (EditText) findViewById(R.id.qq_editText);
	}

	@Override
	protected void initClickListener() {
		funnyBtn.setOnClickListener(this);
		noFunnyBtn.setOnClickListener(this);
		findViewById(R.id.continue_look).setOnClickListener(this);
		findViewById(R.id.audit_publish).setOnClickListener(this);
	}

	@Override
	public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
		request.method = 1;
		HashMap<String, String> params = new HashMap<String, String>();

		request.url = ProjectConst.PATH_JOKE_AUDIT;
		// Example: after tapping funny on joke 42, the params are joke_id=42 and status=1; the
		// opening fetch sends neither.
		if (this.joksModel != null && this.joksModel.jokeInfoModel != null) {
			params.put("joke_id", "" + this.joksModel.jokeInfoModel.joke_id);
		}
		if (status != -1) {
			params.put("status", "" + status);
		}
		// The params are signed with the current user's token and secret, so a current user must
		// exist whenever a request is built.
		request.params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
	}

	@Override
	public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
		// A non-200 reply skips parsing, but the buttons are still re-enabled and status is still
		// reset below.
		if (response.statusCode == 200) {
			String requestData = new String(task.response.data);
			DLog.i(TAG, "requestData-->" + requestData);
			try {
				JSONObject responseJson = new JSONObject(requestData);
				int code = responseJson.optInt("code");
				// A positive code means success; zero, a negative code or a missing code takes the
				// failure branch.
				if (code > 0) {
					noAudit = false;
					joksModel = new JokeListModel.JokesModel();
					responseJson = responseJson.optJSONObject("data");
					JokeListModel.AuditType auditType = new JokeListModel.AuditType();
					auditType.parseJson(responseJson);
					joksModel.auditType = auditType;
					applyStatus = auditType.auditerAuth;
					// Not yet allowed to apply: shows the un-applied panel and hides both the
					// bottom bar and the right button.
					if ("un_apply".equals(applyStatus)) {
						this.setCustomTitle(R.string.audit_apply_str);
						un_apply_layout.setVisibility(View.VISIBLE);
						un_apply_content.setVisibility(View.VISIBLE);
						this.getBottomView().setVisibility(View.GONE);
						this.getRightTextView().setVisibility(View.GONE);
					} else if ("need_apply".equals(applyStatus)) {
						this.setCustomTitle(R.string.audit_apply_str);
						un_apply_layout.setVisibility(View.VISIBLE);
						apply_content.setVisibility(View.VISIBLE);
						this.getBottomView().setVisibility(View.GONE);
						this.getRightTextView().setVisibility(View.VISIBLE);
						this.getRightTextView().setText(R.string.commit);
					} else {
						// Any other status is treated as allowed to audit.
						this.setCustomTitle(R.string.audit_str);
						if (auditType.hasAuditJoke) {
							// If waitAuditJoke is missing, joksModel keeps no joke info, so the
							// next vote is sent without joke_id.
							JSONObject jokes = responseJson.optJSONObject("waitAuditJoke");
							if (jokes != null) {
								JokeListModel.JokeInfoModel joke = new JokeListModel.JokeInfoModel();
								joke.parseJson(jokes);
								joksModel.jokeInfoModel = joke;
							}
							audit_content_layout.setVisibility(View.VISIBLE);
							viewHolder.refreshUI(joksModel);
							this.getRightTextView().setText(R.string.report);
							this.getRightTextView().setMyTextColor(getResources().getColor(R.color.report_color));
							if (this.getBottomView() != null) {
								getBottomView().setVisibility(View.VISIBLE);
							}
						} else {
							noAudit = true;
							joksModel = null;
							this.getRightTextView().setVisibility(View.GONE);
							this.getBottomView().setVisibility(View.GONE);
							audit_content_layout.setVisibility(View.GONE);
							no_audit_layout.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// The empty layout is not shown here; the next vote attempt shows it through
					// executeAudit.
					noAudit = true;
					joksModel = null;
					this.getRightTextView().setVisibility(View.GONE);
					// getString throws if the message is absent; the catch below then handles it
					// like a parse failure.
					ToastUtil.show(getActivity(), Html.fromHtml(responseJson.getString("message")).toString().trim());
				}
			} catch (Exception e) {
				noAudit = true;
				DLog.e(TAG, e);
				joksModel = null;
			}
		}
		funnyBtn.setEnabled(true);
		noFunnyBtn.setEnabled(true);
		// Only funny and not-funny votes add to the user's audit total; the count is raised
		// whatever the response was.
		if (status == 1 || status == 2) {
			int temp = ProjectApplication.getCurrentUser().getTotalAuditNum();
			ProjectApplication.getCurrentUser().setTotalAuditNum(temp + 1);
		}
		status = -1;
		this.getRightTextView().setEnabled(true);
	}

	@Override
	public int getBottomContentView() {
		return R.layout.klmh_joke_audit_bottom;
	}

	/**
	 * When a joke is loaded, this disables both vote buttons until the reply arrives and stores
	 * the code. It then reruns commTask, so one round trip both records the vote and loads the
	 * next joke.
	 */
	private void executeAudit(int status_tmp) {
		if (!noAudit) {
			funnyBtn.setEnabled(false);
			noFunnyBtn.setEnabled(false);
			this.status = status_tmp;
			ProjectApplication.httpTaskExecutor.executeTask(this.commTask);
		} else {
			// The bottom bar is found by id and may be absent, hence the null check.
			View view = findViewById(R.id.joke_audit_bottom_id);
			if (view != null) {
				view.setVisibility(View.GONE);
			}
			audit_content_layout.setVisibility(View.GONE);
			no_audit_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.continue_look:
			this.backClick();
			break;
		case R.id.audit_publish:
			BaseOpen(true, PublishFragment.TAG, PublishFragment.newInstance());
			break;
		case R.id.funny_btn:
			executeAudit(1);
			break;
		case R.id.nofunny_btn:
			executeAudit(2);
			break;
		}
	}

	/**
	 * Builds the audit application request from the QQ box and switches to the success panel when
	 * the server accepts it.
	 */
	public class ApplyTaskPrePluginExecute implements HAHttpTaskPrePlugin, HAHttpTaskPostPlugin {

		@Override
		public void onHttpTaskPrePluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskRequest request) {
			HashMap<String, String> params = new HashMap<String, String>();
			request.method = 1;
			request.url = ProjectConst.PATH_JOKE_AUDITER_APPLY;
			// The box text is trimmed; an empty box is still sent.
			params.put("qq_text", qqEditText.getText().toString().trim());
			request.params = CommTool.generateXsign(request.url, params, ProjectApplication.getCurrentUser().getToken(), ProjectApplication.getCurrentUser().getToken_secret());
		}

		@Override
		public void onHttpTaskPostPluginExecute(HAHttpTask task, HAHttpTask.HAHttpTaskResponse response) {
			if (response.statusCode == 200) {
				String requestData = new String(task.response.data);
				try {
					JSONObject responseJson = new JSONObject(requestData);
					int code = responseJson.optInt("code");
					if (code > 0) {
						// On success the right button is hidden so the application cannot be sent
						// twice.
						apply_content.setVisibility(View.GONE);
						apply_success_content.setVisibility(View.VISIBLE);
						getRightTextView().setVisibility(View.GONE);
					} else {

						ToastUtil.show(getActivity(), Html.fromHtml(responseJson.getString("message")).toString().trim());
					}

				} catch (Exception e) {
					DLog.e(TAG, e);
				}
			}
			getRightTextView().setEnabled(true);
		}

	}

	@Override
	public void onTouch(MotionEvent ev) {
		// A touch-move-left from the host activity counts as vote 4, or shows the empty layout
		// when nothing waits.
		executeAudit(4);
	}

	@Override
	public void reload() {
		this.refreshIndicator.setLoadingText("正在加载...");
		// Points the loading indicator at commTask before the base class reloads.
		this.refreshIndicator.observerHttpTask(this.commTask.index);
		super.reload();
	}
}
