package com.calriro.KLMaHua.fragment.user.space;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovio.util.CommTool;
import com.calriro.KLMaHua.R;
import com.calriro.KLMaHua.fragment.joke.JokeListModel;
import com.calriro.project.ProjectApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelviren.honeyant.MVC.HAListItemViewHolder;
import com.pelviren.honeyant.MVC.HAModel;

/**
 * 用户空间头部: avatar, nick name, level badge and joke count of a JokeListModel.UserSpace.
 */
public class UserSpaceViewHolder extends HAListItemViewHolder {

	private ImageView avatar;
	private TextView nickName;
	private ImageView imgLevel;
	private TextView totalJoke;

	@Override
	public int getResId() {
		return R.layout.klmh_user_space_header;
	}

	@Override
	public void init(View view) {
		avatar = (ImageView) view.findViewById(R.id.avatar_id);
		nickName = (TextView) view.findViewById(R.id.avatar_name);
		imgLevel = (ImageView) view.findViewById(R.id.imgLevel);
		totalJoke = (TextView) view.findViewById(R.id.uc_tg_num);
	}

	public void refreshUI(HAModel model) {
		onModelToUI(model);
	}

	@Override
	protected void onModelToUI(HAModel model) {
		this.model = model;
		JokeListModel.UserInfo userInfo = ((JokeListModel.UserSpace) model).userInfo;
		ImageLoader.getInstance().displayImage(userInfo.avatar, avatar, ProjectApplication.user_options);
		nickName.setText(userInfo.nick_name);
		totalJoke.setText(userInfo.total_joke + "篇");
		// Same badge rule as the user centre: one image per ten levels.
		String levelStr = userInfo.level < 10 ? "level_0" : "level_" + userInfo.level / 10;
		imgLevel.setImageResource(CommTool.getRID(levelStr, "drawable", context));
	}
}
