/*
 * Feeds an adapter view with eight share targets. Each row is a button whose label comes from
 * shareNames and whose two icons are drawables named after the matching shareIcons entry. Both
 * arrays are read at the same position, so they must stay the same length and order.
 */
package com.calriro.customview.sharesdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrovio.util.CommTool;
import com.calriro.KLMaHua.AccountStorage;
import com.calriro.KLMaHua.R;
import com.calriro.customview.ClickedDrableButton;

public class ShareAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int[] shareNames = { R.string.wechatmoments, R.string.qq,
			R.string.sinaweibo, R.string.wechat, R.string.qzone,
			R.string.renren, R.string.shortmessage,
			R.string.copy };
	private String[] shareIcons = { "wechatmoments", "qq", "wb", "wx", "qzone",
			"renren", "msg", "copy" };

	private Context ctx;

	public ShareAdapter(Context ctx) {
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		// The count follows shareNames only; a shorter shareIcons would fail with an index error
		// in getView.
		return shareNames.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object or id is provided; callers work from the position alone.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_item, null);
		}

		ClickedDrableButton shareIcon = (ClickedDrableButton) convertView
				.findViewById(R.id.share_icon);
		shareIcon.setText(shareNames[position]);

		// Only skin 1 restyles the button. These settings are applied on top of whatever a reused
		// row already holds.
		if (AccountStorage.getInstance().skinId == 1) {
			shareIcon.setMyTextColor(ctx.getResources().getColor(
					R.color.color_list_title_black));

			shareIcon.setAlpha(0.5f);

			shareIcon.setTouch_alpha(0.6f);
			shareIcon.setTouch_color(ctx.getResources().getColor(
					R.color.color_list_title_black));
		}

		String mh_pre = "mh_logo_";
		String mh_last = "_p";
		// Drawable ids are found by name. Position 1 gives mh_logo_qq for the top image and
		// mh_logo_qq_p for the bottom one.
		Drawable top = ctx.getResources().getDrawable(
				CommTool.getRID(mh_pre + shareIcons[position], "drawable", ctx));
		Drawable bottom = ctx.getResources().getDrawable(
				CommTool.getRID(mh_pre + shareIcons[position] + mh_last,
						"drawable", ctx));

		shareIcon.setMyCompoundDrawables(null, top, null, bottom);

		return convertView;
	}

}
