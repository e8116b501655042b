package com.pelviren.HoneyAntExt.HAPullHttpListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriro.KLMaHua.R;
import com.calriro.customview.HintView;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTask;
import com.pelviren.honeyant.HAHttpRequest.HAHttpTaskObserver;
import com.pelviren.honeyant.MVC.HAHttpListView;

/**
 * Loading / failed overlay for one HTTP task: a spinner with the loading text while the task is
 * added or running, hidden on success or cancel. On failure it shows the failed state, which
 * reloads on tap when a ReloadDataInterface is set; otherwise it hides and shows a short hint.
 * It follows a task either through observerHttpTask(index) or as the refresh indicator of a list
 * view. It starts hidden.
 */
public class HARefreshIndicator extends RelativeLayout implements HAHttpListView.HARefreshIndicatorListener {

	public interface ReloadDataInterface {
		public void reload();
	}

	private ProgressBar progressBar;
	private TextView indicateText;
	private HintView hintView;
	private ReloadDataInterface reloadDataInterface;
	private String loadingText = "正在加载...";
	private boolean isFailed = false;

	private final HAHttpTaskObserver.HAHttpTaskListener taskListener = new HAHttpTaskObserver.HAHttpTaskListener() {
		@Override
		public void onHttpTaskAdded(HAHttpTask task) {
			onTaskStatusChanged(task);
		}

		@Override
		public void onHttpTaskStarted(HAHttpTask task) {
			onTaskStatusChanged(task);
		}

		@Override
		public void onHttpTaskSucceeded(HAHttpTask task) {
			onTaskStatusChanged(task);
		}

		@Override
		public void onHttpTaskFailed(HAHttpTask task) {
			onTaskStatusChanged(task);
		}

		@Override
		public void onHttpTaskCanceled(HAHttpTask task) {
			onTaskStatusChanged(task);
		}

		@Override
		public void onHttpTaskFinished(HAHttpTask task) {
		}
	};

	public HARefreshIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * Finds progress_bar and indicate_text; where the indicator is placed without them, builds
	 * them. addRefreshIndicator calls it again, which does nothing.
	 */
	@Override
	public void init() {
		if (indicateText != null)
			return;
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		indicateText = (TextView) findViewById(R.id.indicate_text);
		if (indicateText == null) {
			LinearLayout box = new LinearLayout(getContext());
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(getContext());
			indicateText = new TextView(getContext());
			box.addView(progressBar);
			box.addView(indicateText);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			addView(box, params);
		}
		// Clickable, so the covered content takes no touches while the overlay shows.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFailed && reloadDataInterface != null)
					reloadDataInterface.reload();
			}
		});
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onRefreshIndicatorStatusChanged(HAHttpListView refreshIndicatorView, HAHttpTask httpTask) {
		onTaskStatusChanged(httpTask);
	}

	/**
	 * Follows the task with this index until it ends; call again before running it again.
	 */
	public void observerHttpTask(int taskIndex) {
		HAHttpTaskObserver.getInstance().addTaskObserver(taskListener, taskIndex);
	}

	private void onTaskStatusChanged(HAHttpTask task) {
		switch (task.status) {
		case HAHttpTask.HttpTaskStatusAdded:
		case HAHttpTask.HttpTaskStatusStarted:
			startLoading();
			break;
		case HAHttpTask.HttpTaskStatusFailed:
			if (reloadDataInterface != null) {
				showFailed();
			} else {
				hide();
				if (hintView != null)
					hintView.show(getResources().getString(R.string.network_exception_str),
							HintView.SHOWTIME_SHORT, null);
			}
			break;
		default:
			hide();
			break;
		}
	}

	public void setLoadingText(String text) {
		loadingText = text;
		if (!isFailed)
			indicateText.setText(text);
	}

	public void setHintView(HintView hintView) {
		this.hintView = hintView;
	}

	public void setReloadDataInterface(ReloadDataInterface reloadDataInterface) {
		this.reloadDataInterface = reloadDataInterface;
	}

	public void startLoading() {
		isFailed = false;
		progressBar.setVisibility(View.VISIBLE);
		indicateText.setText(loadingText);
		setVisibility(View.VISIBLE);
	}

	public void stopLoading() {
		hide();
	}

	/**
	 * 加载失败，点击重新加载
	 */
	public void showFailed() {
		isFailed = true;
		progressBar.setVisibility(View.GONE);
		indicateText.setText("加载失败，点击重新加载");
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		isFailed = false;
		setVisibility(View.GONE);
	}
}
