/*
 * A loading dialog whose style, layout and view ids are looked up by name and resource type
 * through CommTool.getRID. createDialog builds a new instance, stores it in the static field and
 * returns it for chained setMessage, setImageView and hideImageView calls. dismiss clears the
 * field only when the stored instance is the one being dismissed.
 */
package com.calriro.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.util.CommTool;

public class CustomProgressDialog extends Dialog {

	/**
	 * createDialog stores its newest instance here until it is dismissed. setMessage, setImageView,
	 * hideImageView and setPercent act on this stored instance, or on the object they are called on
	 * when none is stored.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	Animation anim;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		super.show();
	}

	public void showDelay(final long delayTime) {

		// Example: showDelay(1500) shows the dialog at once and dismisses it about 1.5 s later
		// from a new thread; if the sleep is interrupted, the dismiss is skipped.
		show();

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(delayTime);
					dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		t.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public static CustomProgressDialog createDialog(Context ctx) {

		customProgressDialog = new CustomProgressDialog(ctx,
				CommTool.getRID("CustomProgressDialog", "style", ctx));

		customProgressDialog.setContentView(CommTool.getRID(
				"sys_dialog_layout", "layout", ctx));
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// The dialog closes on back and on a touch outside its window.
		customProgressDialog.setCanceledOnTouchOutside(true);
		customProgressDialog.setCancelable(true);
		return customProgressDialog;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the stored instance clears the field, so dismissing an older dialog leaves a newer
		// one reachable.
		if (customProgressDialog == this) {
			customProgressDialog = null;
		}
	}

	private CustomProgressDialog stored() {
		return customProgressDialog != null ? customProgressDialog : this;
	}

	public CustomProgressDialog setMessage(String strMessage) {

		TextView tvMsg = (TextView) stored()
				.findViewById(CommTool.getRID("id_tv_loadingmsg", "id",
						getContext()));

		// If the layout lacks this view, the text is skipped and the chain still continues.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return stored();
	}

	public CustomProgressDialog setImageView(int imgId) {

		ImageView iv = (ImageView) stored()
				.findViewById(CommTool.getRID("loadingImageView", "id",
						getContext()));

		if (iv != null) {
			iv.setImageResource(imgId);
		}

		return stored();
	}

	public CustomProgressDialog hideImageView() {

		ImageView iv = (ImageView) stored()
				.findViewById(CommTool.getRID("loadingImageView", "id",
						getContext()));
		if (iv != null) {
			// GONE rather than INVISIBLE, so the image no longer takes space in the layout.
			iv.setVisibility(View.GONE);
		}

		return stored();
	}

	private void setPercent(String strMessage) {

		TextView tvMsg = (TextView) stored()
				.findViewById(CommTool.getRID("id_tv_loading_progress", "id",
						getContext()));

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

}
