package com.calriro.KLMaHua.menu;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 长按文字弹出的菜单：复制 / 取消。点空白处也关闭。
 */
public class MenuFragment extends Fragment implements View.OnClickListener {
	private Button copyButton;

	public MenuFragment() {
	}

	public MenuFragment(String content) {
		Bundle args = new Bundle();
		args.putString("content", content);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		root.setBackgroundColor(0x99000000);
		root.setOnClickListener(this);
		LinearLayout menu = new LinearLayout(getActivity());
		menu.setOrientation(LinearLayout.VERTICAL);
		menu.setBackgroundColor(Color.WHITE);
		copyButton = addButton(menu, "复制");
		addButton(menu, "取消");
		root.addView(menu, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	private Button addButton(LinearLayout menu, String text) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(this);
		menu.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == copyButton) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(getArguments().getString("content"));
			Toast.makeText(getActivity(), "已复制", Toast.LENGTH_SHORT).show();
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}
}
