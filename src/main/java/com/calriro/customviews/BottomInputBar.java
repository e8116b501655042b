/*
 * Bottom bar holding the comment EditText and the send button, repainted for two skins. The two
 * children are found on attach, when Skinable registration also starts, and registration ends on
 * detach. Skin 0 applies the normal drawables and colours, and skin 1 applies the dark_ ones.
 */
package com.calriro.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calriro.KLMaHua.R;

public class BottomInputBar extends RelativeLayout implements Skinable.SkinableListener {
	
	private Context context;
	
	private EditText editText;
	private Button sendButton;
	
	public BottomInputBar(Context context) {
		super(context);
		this.context = context;
	}

	public BottomInputBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Both children must exist in the layout, because onChangeSkin uses them without null
		// checks.
		editText = (EditText)findViewById(R.id.edit_text);
		sendButton = (Button)findViewById(R.id.send_button);

		Skinable.getInstance().addListener(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Skinable.getInstance().removeListener(this);
	}
	
	@Override
	public void onChangeSkin(int skinId) {
		switch(skinId) {
		case 0:
			setBackgroundResource(R.drawable.navigator);
			// Padding is saved and restored because setBackgroundResource replaces a view's
			// padding with that of the new drawable, which would shift the text inside the box.
			int paddingLeft = editText.getPaddingLeft();
			int paddingTop = editText.getPaddingTop();
			int paddingRight = editText.getPaddingRight();
			int paddingBottom = editText.getPaddingBottom();
			editText.setBackgroundResource(R.drawable.round_rect_gray);
			editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			editText.setTextColor(context.getResources().getColor(R.color.edit_text_color));
			sendButton.setBackgroundResource(R.drawable.button);
			sendButton.setTextColor(context.getResources().getColor(R.color.navigator_right_color));
			break;
		case 1:
			setBackgroundResource(R.drawable.dark_navigator);
			paddingLeft = editText.getPaddingLeft();
			paddingTop = editText.getPaddingTop();
			paddingRight = editText.getPaddingRight();
			paddingBottom = editText.getPaddingBottom();
			editText.setBackgroundResource(R.drawable.dark_round_rect_gray);
			editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			editText.setTextColor(context.getResources().getColor(R.color.dark_edit_text_color));
			sendButton.setBackgroundResource(R.drawable.dark_button);
			sendButton.setTextColor(context.getResources().getColor(R.color.dark_navigator_right_color));
			break;
		}
	}
	
}
