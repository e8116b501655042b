/*
 * Binds one row of a download list: a title, a progress bar, an operate button and a delete
 * button, all redrawn from a DownloadListModel.DownloadListModelItem. init must run first; it
 * finds the views, wires the clicks and registers two observers: a broadcast receiver and a
 * Skinable listener. onDestroy removes both. reloadData picks background drawables from the row's
 * position and the current AccountStorage skinId, and picks labels and visibility from the item's
 * state. onChangeSkin and the receiver both end up redrawing the row, and clicks are forwarded to
 * a DownloadListItemViewListener.
 */
package com.calriro.KLMaHua.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fo.export.foConst;
import com.fo.export.listitemview.ListItemViewHolder;
import com.fo.export.listitemview.ListItemViewListener;
import com.fo.export.model.ModelItem;
import com.calriro.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.customviews.Skinable;

/**
 * The superclass supplies context, listener and modelItem. This class only reads them, except
 * through setModelItem.
 */
public class DownloadListItemViewHolder extends ListItemViewHolder implements View.OnClickListener, Skinable.SkinableListener {

	/**
	 * The owner of the list must supply this listener type, because onClick casts the inherited
	 * listener to it.
	 */
	public interface DownloadListItemViewListener extends ListItemViewListener {
		public void onClickOperate(ModelItem modelItem);

		public void onClickDelete(ModelItem modelItem);
	}

	private View rootView;
	private RelativeLayout contentLayout;
	private Button deleteBgButton;
	private Button deleteButton;
	private TextView deleteTextView;
	private Button operateBgButton;
	private Button operateButton;
	private TextView operateTextView;
	private TextView titleView;
	private ProgressBar progressBar;
	private View sepView;

	/**
	 * Created with the holder, so each row has its own receiver instance. init registers it and
	 * onDestroy unregisters it.
	 */
	private DownloadStateReceiver downloadStateReceiver = new DownloadStateReceiver();

	@Override
	public int getResId() {
		return R.layout.downloadlist_item;
	}

	@Override
	public void init(View view) {

		// Only the "RESUMING_DOWN" action is matched. Calling onDestroy without a prior init would
		// unregister a receiver that Android never registered, which throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("RESUMING_DOWN");
		context.registerReceiver(downloadStateReceiver, intentFilter);

		rootView = view;
		contentLayout = (RelativeLayout) view.findViewById(R.id.content_layout);
		operateBgButton = (Button) view.findViewById(R.id.operate_bg_button);
		operateButton = (Button) view.findViewById(R.id.operate_button);
		operateTextView = (TextView) view.findViewById(R.id.operate_text);
		deleteBgButton = (Button) view.findViewById(R.id.delete_bg_button);
		deleteButton = (Button) view.findViewById(R.id.delete_button);
		deleteTextView = (TextView) view.findViewById(R.id.delete_text);
		titleView = (TextView) view.findViewById(R.id.title_text);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

		// Each background button and its foreground button share one handler, so a tap on either
		// of the pair gives the same callback.
		operateBgButton.setOnClickListener(this);
		operateButton.setOnClickListener(this);
		deleteBgButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);

		// A max of 100 lets the integer percentage from reloadData be passed straight to
		// setProgress.
		progressBar.setMax(100);

		sepView = view.findViewById(R.id.sep_view);

		// Kept until onDestroy removes it. Until then, skin changes call onChangeSkin on this row.
		Skinable.getInstance().addListener(this);
	}

	/**
	 * Applies layout by position first, then controls by state, then progress. A pos or state
	 * outside the listed cases leaves those views as they were.
	 */
	@Override
	protected void reloadData(ModelItem modelItem) {
		DownloadListModel.DownloadListModelItem model = (DownloadListModel.DownloadListModelItem) modelItem;
		titleView.setText(model.title);
		// pos: 0 = top, 1 = middle, 2 = bottom, 3 = single item
		switch (model.pos) {
		case 0:
			// Only skin ids 0 and 1 are handled. Any other id keeps the previous background.
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				contentLayout.setBackgroundResource(R.drawable.list_top);
				break;
			case 1:
				contentLayout.setBackgroundResource(R.drawable.dark_list_top);
				break;
			}
			rootView.setPadding(0, 0, 0, 0);
			sepView.setVisibility(View.VISIBLE);
			break;
		case 1:
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				contentLayout.setBackgroundResource(R.drawable.list_mid);
				break;
			case 1:
				contentLayout.setBackgroundResource(R.drawable.dark_list_mid);
				break;
			}
			rootView.setPadding(0, 0, 0, 0);
			sepView.setVisibility(View.VISIBLE);
			break;
		case 2:
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				contentLayout.setBackgroundResource(R.drawable.list_bottom);
				break;
			case 1:
				contentLayout.setBackgroundResource(R.drawable.dark_list_bottom);
				break;
			}
			// Bottom and single rows get extra bottom padding and no separator. With a density of
			// 2.0 that padding is 20 pixels.
			rootView.setPadding(0, 0, 0, (int) (foConst.SCREEN_DENSITY * 10));
			sepView.setVisibility(View.GONE);
			break;
		case 3:
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				contentLayout.setBackgroundResource(R.drawable.round_rect_white);
				break;
			case 1:
				contentLayout.setBackgroundResource(R.drawable.dark_round_rect_white);
				break;
			}
			rootView.setPadding(0, 0, 0, (int) (foConst.SCREEN_DENSITY * 10));
			sepView.setVisibility(View.GONE);
			break;
		}
		// In states 0, 7 and 8 the delete controls are hidden. In every other listed state they
		// are shown. States 0, 6 and 8 share the download drawable, and states 1, 2 and 7 share
		// the pause drawable.
		switch (model.state) {
		case 0:
			deleteBgButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			deleteTextView.setVisibility(View.INVISIBLE);
			operateTextView.setText("下载");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_down);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_down);
				break;
			}
			break;
		case 1:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			operateTextView.setText("等待");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_pause);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_pause);
				break;
			}
			break;
		case 2:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			// Guards against dividing by zero when the length is not yet known. For example, an
			// offset of 512 of a length of 2048 gives 51200 / 2048 = 25, shown as "25%".
			if (model.length > 0) {
				operateTextView.setText(String.format("%d%s", (int) (model.offset * 100 / model.length), "%"));
			} else {
				operateTextView.setText("0%");
			}
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_pause);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_pause);
				break;
			}
			break;
		case 3:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			operateTextView.setText("继续");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_resume);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_resume);
				break;
			}
			break;
		case 4:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			operateTextView.setText("查看");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_view);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_view);
				break;
			}
			break;
		case 5:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			operateTextView.setText("已读");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_viewed);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_viewed);
				break;
			}
			break;
		case 6:
			deleteBgButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			deleteTextView.setVisibility(View.VISIBLE);
			operateTextView.setText("错误");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_down);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_down);
				break;
			}
			break;
		case 7:
			deleteBgButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			deleteTextView.setVisibility(View.INVISIBLE);
			operateTextView.setText("解压中...");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_pause);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_pause);
				break;
			}
			break;
		case 8:
			deleteBgButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			deleteTextView.setVisibility(View.INVISIBLE);
			operateTextView.setText("错误");
			switch (AccountStorage.getInstance().skinId) {
			case 0:
				operateButton.setBackgroundResource(R.drawable.download_down);
				break;
			case 1:
				operateButton.setBackgroundResource(R.drawable.dark_download_down);
				break;
			}
			break;
		}

		// Uses the same percentage as the state 2 label, so the bar and the text agree. A length
		// of zero or less shows an empty bar.
		if (model.length > 0) {
			progressBar.setProgress((int) (model.offset * 100 / model.length));
		} else {
			progressBar.setProgress(0);
		}
	}

	/**
	 * Undoes both registrations made in init.
	 */
	@Override
	public void onDestroy() {
		Skinable.getInstance().removeListener(this);
		context.unregisterReceiver(downloadStateReceiver);
	}

	/**
	 * Sets the text colours, the delete and progress drawables, and the separator colour, none of
	 * which reloadData touches. operateButton is set to the download drawable here. Any other skin
	 * id changes none of these views.
	 */
	@Override
	public void onChangeSkin(int skinId) {
		switch (skinId) {
		case 0:
			operateButton.setBackgroundResource(R.drawable.download_down);
			operateTextView.setTextColor(context.getResources().getColor(R.color.download_content_color));
			deleteButton.setBackgroundResource(R.drawable.download_delete);
			deleteTextView.setTextColor(context.getResources().getColor(R.color.download_content_color));
			titleView.setTextColor(context.getResources().getColor(R.color.download_title_color));
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.download_progressbar_drawable));
			sepView.setBackgroundColor(context.getResources().getColor(R.color.sep_line_color));
			break;
		case 1:
			operateButton.setBackgroundResource(R.drawable.dark_download_down);
			operateTextView.setTextColor(context.getResources().getColor(R.color.dark_download_content_color));
			deleteButton.setBackgroundResource(R.drawable.dark_download_delete);
			deleteTextView.setTextColor(context.getResources().getColor(R.color.dark_download_content_color));
			titleView.setTextColor(context.getResources().getColor(R.color.dark_download_title_color));
			progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.dark_download_progressbar_drawable));
			sepView.setBackgroundColor(context.getResources().getColor(R.color.dark_sep_line_color));
			break;
		}

		// Redraws the row so the operate button and the row backgrounds match the item's state and
		// the new skin, overwriting the default drawable set above. With no bound item, the row
		// keeps only the skin-level changes.
		if (modelItem != null) {
			reloadData(modelItem);
		}
	}

	/**
	 * Does nothing when no listener is set. Otherwise it reports the item currently bound, not one
	 * captured when init ran.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			DownloadListItemViewListener l = (DownloadListItemViewListener) listener;
			switch (v.getId()) {
			case R.id.operate_bg_button:
				l.onClickOperate(modelItem);
				break;
			case R.id.operate_button:
				l.onClickOperate(modelItem);
				break;
			case R.id.delete_bg_button:
				l.onClickDelete(modelItem);
				break;
			case R.id.delete_button:
				l.onClickDelete(modelItem);
				break;
			}
		}
	}

	/**
	 * Every registered row receives each "RESUMING_DOWN" broadcast. Only the row whose item's
	 * downloadId equals the broadcast's "ID" extra reacts.
	 */
	private class DownloadStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without an "ID" extra reads as 0, so it matches only an item whose
			// downloadId is 0.
			int id = intent.getIntExtra("ID", 0);
			DownloadListModel.DownloadListModelItem model = (DownloadListModel.DownloadListModelItem) modelItem;
			if (model.downloadId == id) {
				// Rebinds the same item object, which already holds the updated fields, so the row
				// redraws with the new state.
				setModelItem(model);
			}
		}
	}

}
